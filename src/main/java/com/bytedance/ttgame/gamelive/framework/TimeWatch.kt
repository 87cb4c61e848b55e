/*
 * Measures named steps in milliseconds, both since the watch was created and since the previous
 * step or message. logStep always reports to the optional Listener, then passes the text to
 * logMessage, which prints to standard output only while ENABLE is set. The companion keeps one
 * shared current watch, which create() replaces and getInstance() creates when there is none. It
 * also keeps a construction count that goes into each label.
 */
package com.bytedance.ttgame.gamelive.framework

import java.util.concurrent.TimeUnit

internal class TimeWatch private constructor(startNano: Long) {

    private val startTime: Long = startNano

    private var lastTag: Long = 0
    private var lastMsgTag: Long = 0

    /**
     * Property initializers run before the init block below, so the label uses the count before it
     * is incremented: the first watch is labelled "TimeWatch0".
     */
    private val label: String = "$TAG$instanceCount"
    private var inner = 0
    interface Listener {
        fun onLog(tag: String, level: Int, indent: Int, intervalTillLast: Long, intervalTillStart: Long)
    }
    private var listener : Listener? = null

    /**
     * inner rises by at most one per call and never falls. With newInner 0 the width is 2, so
     * successive calls give levels 1, 2, 2, 2.
     */
    fun logStep(str: String, newInner: Int) {
        val current: Long = System.nanoTime()
        // 新缩进大于当前层级时，层级加一
        val newIndent: Int = indentWidth(newInner)
        if (newIndent > inner) {
            inner++
        }
        // A zero lastTag means no step has been logged yet, so the first step reports an interval
        // of -1.
        if (lastTag == 0L) {
            notifyListener(str, inner, newIndent,-1, nanosToMillis(current - startTime))
        } else {
            notifyListener(str, inner, newIndent,nanosToMillis(current - lastTag),
                nanosToMillis(current - startTime)
            )
        }
        lastTag = current
        logMessage(str)
    }

    fun logMessage(msg: String) {
        if (!ENABLE) return
        val current: Long = System.nanoTime()
        if (lastMsgTag == 0L) {
            printTimed(msg, -1, nanosToMillis(current - startTime))
        } else {
            printTimed(msg, nanosToMillis(current - lastMsgTag), nanosToMillis(current - startTime))
        }
        lastMsgTag = current
    }

    /**
     * Here inner is the interval, not the level field. When the interval is negative, the message
     * and the time since start are joined with no separator, e.g. "TimeWatch0: start12".
     */
    private fun printTimed(msg: String, inner: Long, fromStart: Long) {
        if (inner < 0) {
            println("$label: $msg$fromStart")
        } else {
            println("$label: [till last] $msg $inner, [till start] $fromStart")
        }
    }


    private fun notifyListener(msg: String, level: Int, indent : Int, inner: Long, fromStart: Long) {
        listener?.onLog(msg,level, indent,inner,fromStart)
    }

    /**
     * Truncates, so 1,999,999 ns gives 1 ms.
     */
    private fun nanosToMillis(nanos: Long): Long {
        return TimeUnit.NANOSECONDS.toMillis(nanos)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun indentWidth(level: Int): Int {
        return 2 * level + 2
    }
    companion object {
        private const val TAG = "TimeWatch"

        private var current: TimeWatch? = null

        private var instanceCount = 0

        @JvmStatic
        fun getInstanceCount(): Int {
            return instanceCount
        }

        @JvmStatic
        fun setInstanceCount(instanceCount: Int) {
            TimeWatch.instanceCount = instanceCount
        }

        private var ENABLE = false

        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            ENABLE = enabled
        }

        @JvmStatic
        fun isEnabled(): Boolean {
            return ENABLE
        }

        @JvmStatic
        fun setCurrent(timeWatch: TimeWatch?) {
            current = timeWatch
        }

        @JvmStatic
        fun getCurrent(): TimeWatch? {
            return current
        }

        /**
         * Each call replaces the shared watch, so getInstance() stops returning any earlier one.
         */
        @JvmStatic
        fun create(): TimeWatch {
            current = TimeWatch(System.nanoTime())
            return current!!
        }

        @JvmStatic
        fun getInstance(): TimeWatch {
            return if (current == null) create() else current!!
        }
    }

    init {
        instanceCount++
    }


}
