/*
 * Adapts PlayerEventListener callbacks from the player web view into calls on the
 * IPlayerEventDispatcher service obtained through IpcServiceManager. Each callback fetches the
 * dispatcher afresh and drops any PlayerWebView argument. Enum values are sent as their ordinal
 * Ints.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import com.bytedance.ttgame.gamelive.player.webview.ErrorCode
import com.bytedance.ttgame.gamelive.player.webview.PlayerState
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager

class PlayerEventForwarder : PlayerEventListener {

    override fun onLoadUrl(url: String) {
        getDispatcher()?.onLoadUrl(url)
    }

    override fun onPageReady() {
        getDispatcher()?.onPageReady()
    }

    override fun onPlayerReady(playerWebView: PlayerWebView) {
        getDispatcher()?.onPlayerReady()
    }

    override fun onStateChange(
        playerWebView: PlayerWebView, playerState: PlayerState
    ) {
        // The ordinal depends on PlayerState's declaration order: its third constant is sent as 2,
        // for example, so the receiving side must decode with the same order.
        getDispatcher()?.onStateChange(playerState.ordinal)
    }

    override fun onError(playerWebView: PlayerWebView, errorCode: ErrorCode) {
        getDispatcher()?.onError(errorCode.ordinal)
    }

    override fun onCurrentSecond(playerWebView: PlayerWebView, second: Float) {
        getDispatcher()?.onCurrentSecond(second)
    }

    override fun onChangePageType(type: Int) {
        getDispatcher()?.onChangePageType(type)
    }

    override fun onClosePage() {
        getDispatcher()?.onClosePage()
    }

    override fun onMute(isMute: Boolean) {
        getDispatcher()?.onMute(isMute)
    }

    /**
     * Returns null when GlobalParams.appContext is unset or no remote proxy is available, and the
     * event is then silently skipped.
     */
    private fun getDispatcher(): IPlayerEventDispatcher? {
        val context: Context? = GlobalParams.appContext
        return context?.let {
            IpcServiceManager.getService(it, IPlayerEventDispatcher::class.java)
        }
    }

}
