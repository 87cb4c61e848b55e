/*
 * Initialized with a context, then asked for a possibly null WebResourceResponse per WebView url.
 */
package com.bytedance.ttgame.gamelive.framework.depend

import android.content.Context
import android.webkit.WebResourceResponse
import android.webkit.WebView

interface GeckoDepend {
    fun init(context: Context)
    fun interceptRequest(webView: WebView?, url: String?): WebResourceResponse?
}
