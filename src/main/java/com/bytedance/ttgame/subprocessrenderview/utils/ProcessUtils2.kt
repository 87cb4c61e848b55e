package com.bytedance.ttgame.subprocessrenderview.utils

import android.app.ActivityManager
import android.content.Context

object ProcessUtils2 {
    /** Whether a process of this app with that pid is running; 0 (no pid reported yet) is not. */
    fun isProcessAlive(context: Context, pid: Int): Boolean {
        if (pid <= 0) {
            return false
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.any { it.pid == pid } == true
    }
}
