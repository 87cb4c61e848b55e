/*
 * Callback contract for playback and page events, where state and error arrive as plain Ints
 * rather than enums.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener

interface PlaybackListener {
    fun onStateChange(state: Int)
    fun onCurrentSecond(second: Float)
    fun onError(errorCode: Int)
    fun onChangePageType(type: Int)
    fun onPageReady()
    fun onPlayerReady()
    fun onLoadUrl(url: String?)

    fun onClosePage()
    fun onMute(isMute: Boolean)

    /**
     * Open no-op base, so a subclass overrides only the callbacks it needs.
     */
    open class EmptyPlaybackListener : PlaybackListener {
        override fun onStateChange(playerState: Int) {}
        override fun onCurrentSecond(second: Float) {}
        override fun onError(errorCode: Int) {}
        override fun onChangePageType(type: Int) {}
        override fun onPageReady() {}
        override fun onPlayerReady() {}
        override fun onLoadUrl(url: String?) {}
        override fun onClosePage() {}
        override fun onMute(isMute: Boolean) {}
    }

}
