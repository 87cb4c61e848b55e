package com.bytedance.ttgame.gamelive.player.webview.listener

import com.bytedance.ttgame.gamelive.player.webview.WebViewBootstrap

/**
 * Receives player events over IPC and re-posts each one, unchanged, to PlayerEventBus.
 */
class PlayerEventDispatchService : IPlayerEventDispatcher.Stub() {

    override fun onLoadUrl(url: String?) {
        // Recorded on the calling thread before posting; a null url is recorded and forwarded as
        // is.
        WebViewBootstrap.instance.recordUrl(url)
        PlayerEventBus.instance.post {
            loadUrl(url)
        }
    }

    override fun onPageReady() {
        PlayerEventBus.instance.post {
            pageReady()
        }
    }

    override fun onPlayerReady() {
        PlayerEventBus.instance.post {
            playerReady()
        }
    }

    override fun onStateChange(state: Int) {
        PlayerEventBus.instance.post {
            stateChange(state)
        }
    }

    override fun onError(error: Int) {
        PlayerEventBus.instance.post {
            // this. is required because the Int parameter named error shadows the receiver's error
            // method.
            this.error(error)
        }
    }

    override fun onCurrentSecond(second: Float) {
        PlayerEventBus.instance.post {
            currentSecond(second)
        }
    }

    override fun onChangePageType(type: Int) {
        PlayerEventBus.instance.post {
            changePageType(type)
        }
    }

    override fun onClosePage() {
        PlayerEventBus.instance.post {
            closePage()
        }
    }

    override fun onMute(isMute: Boolean) {
        PlayerEventBus.instance.post {
            mute(isMute)
        }
    }
}
