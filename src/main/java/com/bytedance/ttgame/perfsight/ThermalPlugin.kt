package com.bytedance.ttgame.perfsight

import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.bytedance.ttgame.perfsight.adapter.IAgentPlugin
import java.util.concurrent.ExecutorService

/**
 * Reports the thermal status to the event callback on the executor: the current one when the SDK
 * is initialised, then each change (Android 10 and later).
 */
class ThermalPlugin : IAgentPlugin {
    private var executor: ExecutorService? = null
    private var callback: IThermalCallback? = null

    fun setExecutor(executor: ExecutorService) {
        this.executor = executor
    }

    fun setEventCallback(callback: IThermalCallback) {
        this.callback = callback
    }

    override fun onInit(context: Context?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }
        val power = context?.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return
        power.addThermalStatusListener { report(it) }
        report(power.currentThermalStatus)
    }

    private fun report(status: Int) {
        val target = callback ?: return
        executor?.execute { target.onEvent(status) } ?: target.onEvent(status)
    }
}
