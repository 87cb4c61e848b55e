/*
 * Callbacks for page start, page finish and three kinds of load error, as fanned out by
 * ListenableWebView.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener2

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

interface WebViewClientListener {
    fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?)
    fun onReceivedResourceError(request: WebResourceRequest?, error: WebResourceError?)
    fun onReceivedHttpError(request: WebResourceRequest?, errorResponse: WebResourceResponse?)
    fun onPageFinished(url: String?)
    fun onPageStarted(url: String?, favicon: Bitmap?)

    /**
     * Every method is empty and the class is open. A subclass can override only the callbacks it
     * needs instead of all five.
     */
    open class EmptyWebViewClientListener : WebViewClientListener {
        override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        }

        override fun onReceivedResourceError(request: WebResourceRequest?, error: WebResourceError?) {
        }

        override fun onReceivedHttpError(request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        }

        override fun onPageFinished(url: String?) {
        }

        override fun onPageStarted(url: String?, favicon: Bitmap?) {
        }
    }
}
