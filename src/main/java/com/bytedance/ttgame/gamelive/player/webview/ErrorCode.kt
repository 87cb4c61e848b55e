/*
 * Lists the error kinds the webview player tells apart, from unknown errors and bad parameters to
 * videos that cannot be played.
 */
package com.bytedance.ttgame.gamelive.player.webview

enum class ErrorCode {

    //未知错误
    UNKNOWN,

    // 参数错误
    INVALID_PARAMETER_IN_REQUEST,

    // 请求的视频只能在HTML5播放器中播放。
    HTML_5_PLAYER,

    //未找到请求的视频。
    VIDEO_NOT_FOUND,

    // 视频不能在嵌入式播放器中播放。
    VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER

}
