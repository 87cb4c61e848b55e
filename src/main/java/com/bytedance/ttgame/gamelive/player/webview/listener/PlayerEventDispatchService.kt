/*
 * Serves player events as the IPlayerEventDispatcher binder stub and forwards each one unchanged
 * to PlayerEventBus.dispatch. Each call passes a lambda that calls the same-named method, with the
 * same argument, on whatever receiver the bus supplies. Only onLoadUrl does extra work first.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener

import com.bytedance.ttgame.gamelive.player.webview.WebViewBootstrap

class PlayerEventDispatchService : IPlayerEventDispatcher.Stub() {

    override fun onLoadUrl(url: String?) {
        // The URL, which may be null, goes to WebViewBootstrap first, so it is recorded before any
        // bus receiver reacts to the load.
        WebViewBootstrap.recordUrl(url)
        PlayerEventBus.dispatch {
            it.onLoadUrl(url)
        }
    }

    override fun onPageReady() {
        PlayerEventBus.dispatch {
            it.onPageReady()
        }
    }

    override fun onPlayerReady() {
        PlayerEventBus.dispatch {
            it.onPlayerReady()
        }
    }

    override fun onStateChange(state: Int) {
        PlayerEventBus.dispatch {
            it.onStateChange(state)
        }
    }

    override fun onError(error: Int) {
        PlayerEventBus.dispatch {
            it.onError(error)
        }
    }

    override fun onCurrentSecond(second: Float) {
        PlayerEventBus.dispatch {
            it.onCurrentSecond(second)
        }
    }

    override fun onChangePageType(type: Int) {
        PlayerEventBus.dispatch {
            it.onChangePageType(type)
        }
    }

    override fun onClosePage() {
        PlayerEventBus.dispatch {
            it.onClosePage()
        }
    }

    override fun onMute(isMute: Boolean) {
        PlayerEventBus.dispatch {
            it.onMute(isMute)
        }
    }
}
