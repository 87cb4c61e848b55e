/*
 * Forwards IME setup for a view to InputConnectionProxy: isImeSupported returns attachView's
 * result, which may throw IllegalAccessException, and attachInputConnection binds a supplied
 * connection.
 */
package com.bytedance.ttgame.subprocessrenderview

import android.view.View
import android.view.inputmethod.InputConnection

import com.bytedance.ttgame.subprocessrenderview.internal.input.InputConnectionProxy

object ImeBridge {

    @Throws(IllegalAccessException::class)
    fun isImeSupported(view: View): Boolean {
        return InputConnectionProxy.attachView(view)
    }

    fun attachInputConnection(view: View, connection: InputConnection) {
        InputConnectionProxy.bindConnection(view, connection)
    }
}
