package com.bytedance.ttgame.module.webview.api

/**
 * Told once when the last web page has closed.
 */
interface IExitWebViewCallback {
    fun onExit()
}
