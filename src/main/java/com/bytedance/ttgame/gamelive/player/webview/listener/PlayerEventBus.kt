/*
 * Fans playback events out to the registered PlaybackListener instances and runs them on the main
 * thread.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener

import android.os.Handler
import android.os.Looper

/**
 * 事件总线通知
 */
object PlayerEventBus {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = arrayListOf<PlaybackListener>()

    /**
     * Duplicates are kept, so a listener added twice is called twice, and remove drops only one
     * entry.
     */
    fun addListener(listener: PlaybackListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlaybackListener) {
        listeners.remove(listener)
    }

    /**
     * Runs inline when already on the main looper; otherwise it posts, so listeners still receive
     * events on the main thread.
     */
    fun dispatch(action: (PlaybackListener) -> Unit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            listeners.forEach(action)
        } else {
            mainHandler.post {
                listeners.forEach(action)
            }
        }
    }

}
