package com.bytedance.ttgame.perfsight

/**
 * Gets the device's thermal status (PowerManager.THERMAL_STATUS_*, 0 none .. 6 shutdown).
 */
interface IThermalCallback {
    fun onEvent(status: Int)
}
