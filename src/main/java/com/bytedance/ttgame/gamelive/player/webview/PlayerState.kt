package com.bytedance.ttgame.gamelive.player.webview

enum class PlayerState {

    /**
     * Declared first, so it has ordinal 0.
     */
    UNKNOWN,

    //视频尚未进行。
    UNSTARTED,

    //视频已播放 完。
    ENDED,

    //视频正在播放。
    PLAYING,

    //视频已暂停。
    PAUSED,

    //视频正在缓冲。
    BUFFERING

}
