/*
 * Defines the callbacks the web player reports, plus the shared integer and string codes those
 * events and outgoing commands use. State and error callbacks receive raw integers listed in the
 * companion, which BasePlayerEventListener maps to typed values. The other callbacks cover
 * playback progress, input focus and text, page-type switches, logging and lifecycle.
 */
package com.bytedance.ttgame.gamelive.player.webview.bridge

interface PlayerEventListener {

    companion object {
        /**
         * State values start at -1 for unstarted, so 0 means ended, not unstarted.
         */
        const val STATE_UNSTARTED = -1
        const val STATE_ENDED = 0
        const val STATE_PLAYING = 1
        const val STATE_PAUSED = 2
        const val STATE_BUFFERING = 3

        /**
         * Codes 101 and 150 are distinct values that BasePlayerEventListener treats as the same
         * embed-blocked error.
         */
        const val ERROR_INVALID_PARAMETER = 2
        const val ERROR_HTML5_PLAYER = 5
        const val ERROR_VIDEO_NOT_FOUND = 100
        const val ERROR_EMBED_BLOCKED_101 = 101
        const val ERROR_EMBED_BLOCKED_150 = 150

        const val COMMAND_PLAY = "play"
        const val COMMAND_PAUSE = "pause"
        const val COMMAND_MUTE = "mute"
        const val COMMAND_UN_MUTE = "unMute"
        const val COMMAND_SEEK_TO = "seekTo"
        const val COMMAND_CHANGE_PAGE_TYPE = "changePageType"
        const val COMMAND_REPORT_FLOATING_BUTTON_EVENT = "reportFloatingButtonEvent"
        const val COMMAND_INPUT_TEXT = "inputText"
        const val MODE_NORMAL = 0
        const val MODE_FLOATING = 1
        const val MODE_FULLSCREEN = 2
    }

    /**
     * 播放器状态变化，取值见 STATE_ 常量
     */
    fun onStateChange(state: Int)

    /**
     * player就绪时回调sdk结果
     */
    fun onPlayerReady(sdkResult: Boolean)

    /**
     * 错误代码
     *
     * @param error
     *
     * 2，请求参数无效。
     * 5，HTML5播放器相关错误。
     * 100，找不到视频。
     * 101，不允许在嵌入式播放器中播放此视频。（值 101 和 150 按同一错误处理）
     * 150
     */
    fun onError(error: Int)

    /**
     * 发送埋点日志
     */
    fun onSendTeaLog(event: String, params: String)

    /**
     * 输入框获得焦点
     */
    fun onInputFocus()

    /**
     * 收起键盘
     */
    fun onInputBlur()

    /**
     * 设置最新的输入框内容
     */
    fun onChangeInputText(text: String?)

    /**
     *player页面切换浮窗/全屏
     */
    fun onChangePageType(type: Int)

    /**
     *关闭全屏页面
     */
    fun onClosePage()

    fun onPlayStart()

    /**
     *当前播放进度回调
     */
    fun onCurrentSecond(seconds: Float)

    fun onUrlChange(playUrl: String)

    fun onDurationChange(dul: Float)

    /**
     * Reports the position after a seek in whole seconds, unlike onCurrentSecond, which reports a
     * Float.
     */
    fun onSeekComplete(currentSecond: Int)

    fun onPlayEnd()

    fun onPlayResume()

    fun onFloatingButtonEvent(reportFloatingButtonEvent: String)

    fun onDestroy()

    /**
     * 改变为静音播放
     */
    fun onMute(isMute: Boolean)

    /**
     * 页面已加载完成
     */
    fun onPageReady()

}
