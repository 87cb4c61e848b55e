/*
 * Receives the state changes that PreloadWebViewPool reports for its pooled web view, and webView
 * is null for RELEASE.
 */
package com.bytedance.ttgame.gamelive.player.webview.performance.precreate

import android.webkit.WebView

interface PreloadStateListener {

    enum class PreloadState {

        /**
         * 缓存池已创建。
         */
        PRE_CREATE,

        /**
         * 缓存池已取出
         */
        OBTAIN,

        /**
         * 缓存池已回收
         */
        RECYCLED,

        /**
         * 缓存池已释放
         */
        RELEASE
    }

    fun onStateChanged(state: PreloadState, webView: WebView?)
}
