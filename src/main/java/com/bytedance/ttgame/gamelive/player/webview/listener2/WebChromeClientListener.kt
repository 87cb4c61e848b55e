/*
 * Callback for page loading progress. The nested class is a no-op implementation.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener2

interface WebChromeClientListener {
    fun onProgressChanged(progress: Int)

    class EmptyWebChromeClientListener : WebChromeClientListener {
        override fun onProgressChanged(progress: Int) {
        }
    }
}
