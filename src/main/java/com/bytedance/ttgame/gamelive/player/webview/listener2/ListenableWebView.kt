/*
 * A WebView that acts as its own client listener. It fans each page-start, page-finish, error and
 * progress callback out to the registered listeners, in the order they were added. The client
 * objects are installed during construction, and callers then add or remove listeners of either
 * kind.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener2

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

open class ListenableWebView : WebView, WebChromeClientListener, WebViewClientListener {

    // Clients are set up before the listener lists are created
    init {
        // Kotlin runs this block before the list properties below are assigned. So setupClients
        // and any override of it must not touch the listener lists.
        setupClients()
    }

    /**
     * Plain ArrayLists: duplicates are kept and notified twice, and remove drops only the first
     * match. A listener that adds or removes during dispatch makes the for loop throw
     * ConcurrentModificationException.
     */
    private val webViewClientListeners = ArrayList<WebViewClientListener>()
    private val webChromeClientListeners = ArrayList<WebChromeClientListener>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun addWebViewClientListener(webViewClientListener: WebViewClientListener) {
        webViewClientListeners.add(webViewClientListener)
    }

    fun removeWebViewClientListener(webViewClientListener: WebViewClientListener) {
        webViewClientListeners.remove(webViewClientListener)
    }

    fun addWebChromeClientListener(webChromeClientListener: WebChromeClientListener) {
        webChromeClientListeners.add(webChromeClientListener)
    }

    fun removeWebChromeClientListener(webChromeClientListener: WebChromeClientListener) {
        webChromeClientListeners.remove(webChromeClientListener)
    }

    /**
     * Open so subclasses can install other clients. It runs from the init block, before any
     * subclass properties are initialized.
     */
    open fun setupClients() {
        webViewClient = ListenableWebViewClient()
        webChromeClient = ListenableWebChromeClient()
    }

    /**
     * This and each override below forward the arguments unchanged to every listener of the
     * matching kind. With no listeners, they do nothing.
     */
    override fun onProgressChanged(progress: Int) {
        for (listener in webChromeClientListeners) {
            listener.onProgressChanged(progress)
        }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        for (listener in webViewClientListeners) {
            listener.onPageStarted(url, favicon)
        }
    }

    override fun onPageFinished(url: String?) {
        for (listener in webViewClientListeners) {
            listener.onPageFinished(url)
        }
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        for (listener in webViewClientListeners) {
            listener.onReceivedError(errorCode, description, failingUrl)
        }
    }

    override fun onReceivedResourceError(request: WebResourceRequest?, error: WebResourceError?) {
        for (listener in webViewClientListeners) {
            listener.onReceivedResourceError(request, error)
        }
    }

    override fun onReceivedHttpError(request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        for (listener in webViewClientListeners) {
            listener.onReceivedHttpError(request, errorResponse)
        }
    }
}
