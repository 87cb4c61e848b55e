package com.bytedance.ttgame.subprocessrenderview.utils

import android.content.Context
import android.content.ServiceConnection
import android.util.Log

object ServiceConnectionHelper {
    /** Unbinds, logging instead of throwing when the connection is no longer bound. */
    fun unbind(context: Context, connection: ServiceConnection) {
        try {
            context.unbindService(connection)
        } catch (e: IllegalArgumentException) {
            Log.w("ServiceConnectionHelper", "unbind: not bound", e)
        }
    }
}
