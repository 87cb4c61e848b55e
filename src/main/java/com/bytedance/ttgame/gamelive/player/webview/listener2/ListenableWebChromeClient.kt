package com.bytedance.ttgame.gamelive.player.webview.listener2

import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Hands the loading progress of a [ListenableWebView] to its listeners.
 */
open class ListenableWebChromeClient : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        (view as? ListenableWebView)?.onProgressChanged(newProgress)
    }
}
