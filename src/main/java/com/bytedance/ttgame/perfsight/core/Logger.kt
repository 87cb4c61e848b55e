package com.bytedance.ttgame.perfsight.core

import android.util.Log

/**
 * The SDK's log, under the "valneria" tag prefix.
 */
object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d("valneria-$tag", msg)
    }
}
