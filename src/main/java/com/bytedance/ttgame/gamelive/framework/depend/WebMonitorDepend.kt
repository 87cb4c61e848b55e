/*
 * Receives a WebView's lifecycle, page loads, progress and errors after init with the Application
 * and a MonitorConfig. Every callback takes a nullable WebView. The five members with bodies
 * default to doing nothing, so an implementation must override only the other fourteen.
 */
package com.bytedance.ttgame.gamelive.framework.depend

import android.app.Application
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

interface WebMonitorDepend {
    fun init(application: Application, config: MonitorConfig)

    fun onWebViewCreated(webView: WebView?)

    fun onPageResumed(webView: WebView?)

    fun onPagePaused(webView: WebView?)

    fun onWebViewHidden(webView: WebView?)

    fun onWebViewDestroyed(webView: WebView?)

    fun onPageStarted(webView: WebView?, url: String?)

    fun onUrlLoading(webView: WebView?, url: String?)

    fun onPageFinished(webView: WebView?, url: String?)

    /**
     * This form carries an int code and the failing url, while onReceivedRequestError takes the
     * request and a WebResourceError instead.
     */
    fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?)

    fun onProgressChanged(webView: WebView?, progress: Int)

    /**
     * Reports a server's error response, not a failed request.
     */
    fun onReceivedHttpError(
        webView: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    )

    fun onReceivedRequestError(
        webView: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    )

    /**
     * Unlike onProgressChanged, this progress comes with the url it belongs to.
     */
    fun onUrlProgress(webView: WebView?, url: String?, progress: Int)

    /**
     * Page dimensions and navigation steps the monitor may record; the defaults record nothing.
     */
    fun putCategory(webView: WebView?, key: String, value: Any?) {}

    fun putExtra(webView: WebView?, key: String, value: Any?) {}

    fun onGoBack(webView: WebView?) {}

    fun onReload(webView: WebView?) {}

    fun onWebViewAttached(webView: WebView?) {}
}
