package com.bytedance.ttgame.gamelive.player.webview.monitor

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWebWrapper
import com.bytedance.ttgame.gamelive.player.webview.listener2.ListenableWebViewClient

/**
 * Client of a [MonitorWebView]: reports each page step to the web monitor, then to the view's
 * listeners.
 */
open class BaseWebViewClient : ListenableWebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        MonitorWebWrapper.onPageStarted(view, url)
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        MonitorWebWrapper.onPageFinished(view, url)
        super.onPageFinished(view, url)
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        MonitorWebWrapper.onReceivedError(view, errorCode, description, failingUrl)
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        MonitorWebWrapper.onReceivedRequestError(view, request, error)
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        MonitorWebWrapper.onReceivedHttpError(view, request, errorResponse)
        super.onReceivedHttpError(view, request, errorResponse)
    }
}
