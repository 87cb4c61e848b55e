/*
 * Samples battery current and voltage during a timed task to estimate energy use, and records
 * charging, power-save, doze and ambient temperature state. onStart registers the broadcast
 * receivers and the temperature listener and reads the starting capacity. sampleData or
 * getCacheData then add current times voltage into totalConsumption. onStop unregisters and stores
 * cost, and getDataBeforeEnd turns the totals into JSON. Any sample with a non-positive current or
 * voltage sets dataInvalid, while the receivers and sensor callback write the flags that the final
 * JSON reports.
 */
package com.bytedance.ttgame.perfsight

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.ArrayMap

import com.bytedance.ttgame.perfsight.adapter.IAgent
import com.bytedance.ttgame.perfsight.core.ContextProvider
import com.bytedance.ttgame.perfsight.core.Logger
import com.bytedance.ttgame.perfsight.core.twoDigit
import com.bytedance.ttgame.perfsight.status.Display

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs

import org.json.JSONObject

import valneria.power.PowerStateHelper

class BatteryAgent : IAgent, SensorEventListener {
    /**
     * Volatile so that the unsynchronized first null check in getBatterManager sees a manager
     * written inside the synchronized block by another thread.
     */
    @Volatile
    private var batteryManager: BatteryManager? = null
    private var sensorManager: SensorManager? = null
    private var sensorTemperature: Sensor? = null
    private var batteryReceiver: BatteryStateReceiver? = null
    private var powerReceiver: PowerModeReceiver? = null

    private val TAG = "BatteryAgent"
    private var isCharged = false
    private var isDozeMode = false
    private var isPowerSave = false
    private var cost = 0L
    private var totalConsumption = 0.0
    private var dataInvalid = false

    /**
     * Stays -1 until onStart reads the level; getDataBeforeEnd subtracts the end level from this
     * value.
     */
    private var startCapacity = -1L
    private var temperature: Float? = null
    /**
     * These guards let each unregister path run once, though both the charging receiver and onStop
     * reach unregister, and both the sensor callback and onStop reach unregisterSensorTemp.
     */
    private val unregistered = AtomicBoolean(false)
    private val unregisteredSensor = AtomicBoolean(false)

    private fun getBatterManager(): BatteryManager? {
        if (batteryManager == null) {
            synchronized(this@BatteryAgent) {
                if (batteryManager == null) {
                    val context = ContextProvider.get()
                    batteryManager =
                        context?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                }
            }
        }
        return batteryManager
    }

    /**
     * Returns -1 below API 21 or when no BatteryManager can be obtained; callers treat
     * non-positive values as unknown.
     */
    private fun getCapacity(): Long {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -1L
        }
        val batterManager = getBatterManager() ?: return -1L
        return batterManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    private fun getCurrent(): Double {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -1.0
        }
        val batterManager = getBatterManager() ?: return -1.0
        val current = batterManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
        // Readings beyond ±10,000,000 are treated as unreadable and reported as -1.0, which
        // sampleData then flags as invalid.
        if (current < -10_000_000 || current > 10_000_000) {
            return -1.0
        }
        // Values with magnitude above 10,000 are taken as microamperes and divided by 1000 using
        // Long division. For example, on the first branch -250,000 becomes -250 and is then
        // negated to 250. Readings within 10,000 keep their value.
        return when {
            PowerStateHelper.canChange || PowerStateHelper.isAtLeastQ() -> {
                -(if (current < -10_000) current / 1000 else current)
            }

            // Only large positive readings are scaled here, so 480,000 becomes 480, while a
            // negative reading stays negative.
            PowerStateHelper.isReverse() -> {
                (if (current > 10_000) current / 1000 else current).toDouble()
            }

            else -> {
                (if (current < -10_000) abs(current) else current).let {
                    if (it > 10_000) it / 1000 else it
                }
            }
        }.toDouble()
    }

    private fun getVoltage(context: Context?): Double {
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without subscribing. EXTRA_VOLTAGE is in millivolts, so 3,850 gives 3.85, and a missing
        // extra gives -0.001.
        val batteryStatus = context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return -1.0
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1).toDouble() / 1000
    }

    /**
     * Counts as charged only when the status is charging or full and the plug is USB, AC or
     * wireless; a null intent gives false.
     */
    private fun ifCharged(intent: Intent?): Boolean {
        var isCharging = false
        if (intent != null) {
            val status: Int = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val chargePlug: Int = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            val usbCharge: Boolean = chargePlug == BatteryManager.BATTERY_PLUGGED_USB
            val acCharge: Boolean = chargePlug == BatteryManager.BATTERY_PLUGGED_AC
            val wirelessCharge: Boolean = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            isCharging = isCharging && (usbCharge || acCharge ||wirelessCharge)
        }
        return isCharging
    }

    private fun registerSensorTemp() {
        sensorManager?.registerListener(this, sensorTemperature, SensorManager.SENSOR_DELAY_NORMAL)
    }


    private fun unregister(context: Context?) {
        if (unregistered.compareAndSet(false, true)) {
            context?.unregisterReceiver(batteryReceiver)
            batteryReceiver = null
        }
    }

    private fun unregisterSensorTemp() {
        if (unregisteredSensor.compareAndSet(false, true)) {
            if (sensorTemperature != null) {
                sensorManager?.unregisterListener(this@BatteryAgent)
                sensorTemperature = null
            }
        }
    }

    /**
     * Adds a cached sample without passing it through twoDigit. A missing key defaults to 0.0,
     * which marks the run invalid and skips the addition.
     */
    override fun getCacheData(cache: ArrayMap<String, Double>?) {
        if (cache == null) {
            return
        }
        val current = cache["current"] ?: 0.0
        val voltage = cache["voltage"] ?: 0.0
        if (!(current > 0 && voltage > 0)) {
            dataInvalid = true
            return
        }
        totalConsumption += current * voltage
    }

    override fun getDataBeforeEnd(): JSONObject {
        val extraJson = JSONObject()
        extraJson.put("isCharged", isCharged)
        if (cost > 0) {
            // Long division truncates cost first, so a cost of 2,500 contributes 2. With a cost of
            // 7,200,000 and totalConsumption of 1.5, the result is 7,200 × 1.5 / 3,600 = 3.0.
            val totalEnergy = (cost / 1000) * totalConsumption / 3600
            extraJson.put("totalEnergy", twoDigit(totalEnergy))
        }
        val endCapacity = getCapacity()
        // The capacity drop is written only when the end level reads positive.
        if (endCapacity > 0) {
            extraJson.put("capacity", startCapacity - endCapacity)
        }
        extraJson.put("invalid", dataInvalid)
        extraJson.put("lowPower", isPowerSave)
        extraJson.put("dozeMode", isDozeMode)
        if (temperature != null) {
            extraJson.put("temperature", temperature)
        }
        extraJson.put("refreshRate", Display.getRefreshRate().toInt())
        return extraJson
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Keeps the first value of the event, then removes the listener, so only one reading is
        // held.
        temperature = event?.values?.get(0)
        unregisterSensorTemp()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}


    override fun onStart() {
        // The power-save action needs API 21 and the idle action needs API 23, so older devices
        // register fewer or no power-mode actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val filter = IntentFilter()
            powerReceiver = PowerModeReceiver()
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            }
            ContextProvider.get()?.registerReceiver(powerReceiver, filter)
        }
        batteryReceiver = BatteryStateReceiver()
        ContextProvider.get()?.apply {
            // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
            // registration as well as on later changes.
            registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorTemperature = sensorManager!!.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)
            // Devices without an ambient temperature sensor register no listener; temperature then
            // stays null and is left out of the JSON.
            if (sensorTemperature != null) {
                registerSensorTemp()
            }
        }
        startCapacity = getCapacity()
    }


    override fun onStop(cost: Long) {
        unregister(ContextProvider.get())

        if (powerReceiver != null) {
            ContextProvider.get()?.unregisterReceiver(powerReceiver)
        }

        // getDataBeforeEnd reads cost, so totalEnergy appears only if onStop ran first with a
        // positive cost.
        this.cost = cost
        unregisterSensorTemp()
    }

    override fun sampleData(interval: Int): ArrayMap<String, Double>? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null
        }
        val map = ArrayMap<String, Double>()
        val current = getCurrent()
        val voltage = getVoltage(ContextProvider.get())
        map["current"] = current
        map["voltage"] = voltage
        // For example, a current of 250 and a voltage of 3.85 give 962.5 after twoDigit, which is
        // stored and added to totalConsumption. Otherwise energy is stored as 0.0 and the run is
        // flagged invalid.
        if (current > 0 && voltage > 0) {
            val energy = twoDigit(current * voltage)
            map["energy"] = energy
            totalConsumption += energy
        } else {
            map["energy"] = 0.0
            dataInvalid = true
        }
        return map
    }

    override fun getName(): String {
        return "battery"
    }


    /**
     * After the first broadcast that shows charging, isCharged stays true for the rest of the run
     * and the receiver unregisters itself.
     */
    inner class BatteryStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (ifCharged(intent)) {
                isCharged = true
                unregister(context)
            }
            Logger.d(TAG, "isCharged: $isCharged")
        }
    }

    /**
     * Each broadcast overwrites the flag with the current mode from PowerStateHelper, so the JSON
     * shows the latest state rather than whether the mode occurred at any point; other actions are
     * ignored.
     */
    inner class PowerModeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            val action: String? = intent.action
            if (action == null) {
                return
            }

            if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED == action) {
                isDozeMode = PowerStateHelper.isDeviceIdleMode(ContextProvider.get())
            } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED == action) {
                isPowerSave = PowerStateHelper.isPowerSaveMode(ContextProvider.get())
            }
        }
    }
}
