package com.bytedance.ttgame.gamelive.player.webview.monitor

import android.webkit.WebView
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWebWrapper
import com.bytedance.ttgame.gamelive.player.webview.listener2.ListenableWebChromeClient

/**
 * Chrome client of a [MonitorWebView]: reports loading progress to the web monitor.
 */
open class PlayerWebChromeClient : ListenableWebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        MonitorWebWrapper.onProgressChanged(view, newProgress)
        MonitorWebWrapper.onUrlProgress(view, view?.url, newProgress)
        super.onProgressChanged(view, newProgress)
    }
}
