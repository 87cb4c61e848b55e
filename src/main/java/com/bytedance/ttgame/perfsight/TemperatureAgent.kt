package com.bytedance.ttgame.perfsight

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.ArrayMap
import com.bytedance.ttgame.perfsight.adapter.IAgent
import com.bytedance.ttgame.perfsight.core.ContextProvider
import com.bytedance.ttgame.perfsight.core.twoDigit
import java.io.File
import org.json.JSONObject

/**
 * Samples the battery temperature (from the battery broadcast) and the hottest CPU and GPU
 * thermal zones (/sys/class/thermal), in °C. A reading that cannot be had is 0.0.
 */
class TemperatureAgent(private val thermalRoot: File = File("/sys/class/thermal")) : IAgent {

    override fun getName(): String = "temperature"

    override fun getDataBeforeEnd(): JSONObject? = null

    override fun onStart() {}

    override fun onStop(cost: Long) {}

    override fun getCacheData(cache: ArrayMap<String, Double>?) {}

    override fun sampleData(interval: Int): ArrayMap<String, Double>? {
        val map = ArrayMap<String, Double>()
        map["battery"] = batteryTemperature()
        map["cpu"] = zoneTemperature("cpu")
        map["gpu"] = zoneTemperature("gpu")
        return map
    }

    private fun batteryTemperature(): Double {
        val status = ContextProvider.get()?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return 0.0
        // EXTRA_TEMPERATURE is in tenths of a degree: 365 gives 36.5.
        return status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0
    }

    private fun zoneTemperature(kind: String): Double {
        var hottest = 0.0
        val zones = thermalRoot.listFiles { file -> file.name.startsWith("thermal_zone") } ?: return 0.0
        for (zone in zones) {
            try {
                val type = File(zone, "type").readText().trim().lowercase()
                if (!type.contains(kind)) {
                    continue
                }
                val raw = File(zone, "temp").readText().trim().toDouble()
                // Zones report millidegrees, a few whole degrees.
                val celsius = if (raw > 1000) raw / 1000 else raw
                hottest = maxOf(hottest, twoDigit(celsius))
            } catch (e: Exception) {
                // an unreadable zone is skipped
            }
        }
        return hottest
    }
}
