/*
 * Callback contract for events raised by the player web view. It carries typed PlayerState and
 * ErrorCode values and, for player-level events, the PlayerWebView that raised them.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener

import com.bytedance.ttgame.gamelive.player.webview.ErrorCode
import com.bytedance.ttgame.gamelive.player.webview.PlayerState
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView

interface PlayerEventListener {

    fun onLoadUrl(url: String)
    fun onPageReady()
    /**
     * Only the player-level callbacks receive the PlayerWebView; page-level ones such as
     * onPageReady and onClosePage do not.
     */
    fun onPlayerReady(playerWebView: PlayerWebView)
    fun onStateChange(playerWebView: PlayerWebView, playerState: PlayerState)
    fun onError(playerWebView: PlayerWebView, errorCode: ErrorCode)
    fun onCurrentSecond(playerWebView: PlayerWebView, second: Float)
    fun onChangePageType(pageType: Int)
    fun onClosePage()
    fun onMute(isMute: Boolean)

    /**
     * Open no-op base, so an implementation overrides only the events it cares about.
     */
    open class EmptyPlayerEventListener : PlayerEventListener {
        override fun onLoadUrl(url: String) {}
        override fun onPageReady() {}
        override fun onPlayerReady(playerWebView: PlayerWebView) {}
        override fun onStateChange(
            playerWebView: PlayerWebView, playerState: PlayerState
        ) {}
        override fun onError(playerWebView: PlayerWebView, errorCode: ErrorCode) {}
        override fun onCurrentSecond(playerWebView: PlayerWebView, second: Float) {}
        override fun onChangePageType(pageType: Int) {}
        override fun onClosePage() {}
        override fun onMute(isMute: Boolean) {}
    }

}
