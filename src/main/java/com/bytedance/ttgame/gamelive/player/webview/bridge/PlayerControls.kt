/*
 * Playback commands a player accepts: play, pause, mute and unmute.
 */
package com.bytedance.ttgame.gamelive.player.webview.bridge

interface PlayerControls {

    /**
     * 播放
     */
    fun play()

    /**
     * 暂停
     */
    fun pause()

    /**
     * 静音
     */
    fun mute()

    /**
     * 取消静音
     */
    fun unMute()

}
