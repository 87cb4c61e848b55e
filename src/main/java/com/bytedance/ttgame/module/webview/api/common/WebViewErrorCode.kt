/*
 * Integer result codes as companion constants: zero means success, and each error code is
 * negative.
 */
package com.bytedance.ttgame.module.webview.api.common

class WebViewErrorCode {
    companion object{
        const val SUCCESS = 0

        const val URL_IS_NULL = -140001
        const val WRONG_URL_FORMAT = -140002

        const val UNKNOWN_ERROR = -149999
    }
}
