package com.bytedance.ttgame.perfsight.core

import android.util.Log
import android.util.Printer

/**
 * The SDK's log, under the "valneria" tag prefix, or to the printer the config gives.
 */
object Logger {
    @Volatile
    private var printer: Printer? = null

    @JvmStatic
    fun set(printer: Printer) {
        this.printer = printer
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        printer?.println("D/$tag: $msg") ?: Log.d("valneria-$tag", msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        printer?.println("W/$tag: $msg") ?: Log.w("valneria-$tag", msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        printer?.println("E/$tag: $msg") ?: Log.e("valneria-$tag", msg)
    }
}
