/*
 * Single-method callback that hands a GSDKError to its implementer.
 */
package com.bytedance.ttgame.module.webview.api

import com.bytedance.ttgame.module.webview.api.common.GSDKError

interface IWebViewErrorCodeCallback {
    fun onErrorResponse(response: GSDKError)
}
