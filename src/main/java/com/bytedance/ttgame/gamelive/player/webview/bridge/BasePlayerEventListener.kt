/*
 * Turns the raw integer callbacks that arrive from page script into typed PlayerState and
 * ErrorCode values. Subclasses then implement only onPlayerState and onPlayerError, with no codes
 * to decode.
 */
package com.bytedance.ttgame.gamelive.player.webview.bridge

import android.webkit.JavascriptInterface
import com.bytedance.ttgame.gamelive.player.webview.ErrorCode
import com.bytedance.ttgame.gamelive.player.webview.PlayerState

abstract class BasePlayerEventListener : PlayerEventListener {

    /**
     * Exposed to page script through JavascriptInterface. Any value outside the five STATE_
     * constants, such as 7, becomes PlayerState.UNKNOWN.
     */
    @JavascriptInterface
    override fun onStateChange(state: Int) {
        onPlayerState(
            when (state) {
                PlayerEventListener.STATE_UNSTARTED -> PlayerState.UNSTARTED
                PlayerEventListener.STATE_ENDED -> PlayerState.ENDED
                PlayerEventListener.STATE_PAUSED -> PlayerState.PAUSED
                PlayerEventListener.STATE_PLAYING -> PlayerState.PLAYING
                PlayerEventListener.STATE_BUFFERING -> PlayerState.BUFFERING
                else -> PlayerState.UNKNOWN
            }
        )
    }

    /**
     * Codes 101 and 150 both map to VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER, and any unlisted code
     * maps to ErrorCode.UNKNOWN.
     */
    @JavascriptInterface
    override fun onError(error: Int) {
        onPlayerError(
            when (error) {
                PlayerEventListener.ERROR_INVALID_PARAMETER -> ErrorCode.INVALID_PARAMETER_IN_REQUEST
                PlayerEventListener.ERROR_HTML5_PLAYER -> ErrorCode.HTML_5_PLAYER
                PlayerEventListener.ERROR_EMBED_BLOCKED_150 -> ErrorCode.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
                PlayerEventListener.ERROR_VIDEO_NOT_FOUND -> ErrorCode.VIDEO_NOT_FOUND
                PlayerEventListener.ERROR_EMBED_BLOCKED_101 -> ErrorCode.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
                else -> ErrorCode.UNKNOWN
            }
        )
    }

    /**
     * Subclass hook that receives each state after mapping, never the raw integer.
     */
    abstract fun onPlayerState(state: PlayerState)

    abstract fun onPlayerError(error: ErrorCode)

}
