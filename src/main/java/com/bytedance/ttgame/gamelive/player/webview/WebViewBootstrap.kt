package com.bytedance.ttgame.gamelive.player.webview

import android.content.Context

/**
 * Start-up of the player in a process that only hosts WebViews: the SDK without a LiveConfig, and
 * the last url a page loaded, which later pages are preloaded with.
 */
object WebViewBootstrap {

    fun init(context: Context) {
        PlayerManager.openDefault(context)
    }

    fun recordUrl(url: String?) {
        PlayerManager.preloadUrl = url
    }
}
