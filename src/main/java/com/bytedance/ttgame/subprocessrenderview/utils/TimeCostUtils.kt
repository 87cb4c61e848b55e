/*
 * Logs timings for named tags while enabled, keeping one timestamp per tag in a shared map. A call
 * to mark followed by logElapsed reports the time since the mark, while logInterval reports the
 * time since the tag's previous record and then replaces that record. When disabled, mark,
 * logElapsed and logInterval return at once.
 */
package com.bytedance.ttgame.subprocessrenderview.utils

import android.util.Log

object TimeCostUtils {
    private const val TAG = "TimeCostsUtils"

    private var enabled = false;

    fun setEnabled(enable: Boolean) {
        enabled = enable;
    }

    fun isEnabled(): Boolean = enabled

    private val timestamps: HashMap<String, Long> = HashMap()

    fun mark(tag: String) {
        if (!enabled) return;
        timestamps[tag] = System.currentTimeMillis();
    }

    fun logElapsed(tag: String) {
        if (!enabled) return;
        // A tag that was never marked logs nothing, and the mark is not removed, so repeated calls
        // measure from the same start.
        val begin = timestamps[tag]
        if (begin != null) {
            val end = System.currentTimeMillis()
            Log.e(TAG, "[$tag] Costs ${end - begin}ms")
        }
    }

    fun logInterval(tag: String) {
        if (!enabled) return;
        val currentTime = System.currentTimeMillis()
        val lastTime: Long? = timestamps[tag]
        if (lastTime != null) {
            Log.e(TAG, "[$tag] Interval from last record is ${currentTime - lastTime}ms")
        }
        // The timestamp is stored even on the first call, so that call only primes the tag.
        timestamps[tag] = currentTime;
    }
}
