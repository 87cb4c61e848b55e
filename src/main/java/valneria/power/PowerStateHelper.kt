package valneria.power

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import com.bytedance.ttgame.perfsight.core.ContextProvider

/**
 * Power facts for the battery agent: which sign the device gives the battery current, and the
 * doze and power-save modes.
 */
object PowerStateHelper {
    /** Set when the device is known to report discharge as a negative current. */
    @JvmStatic
    var canChange = false

    @JvmStatic
    fun isAtLeastQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * True when the device reports a positive current while it runs on battery, i.e. its
     * discharge sign is reversed.
     */
    @JvmStatic
    fun isReverse(): Boolean {
        val context = ContextProvider.get() ?: return false
        val status = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return false
        if (status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            return false
        }
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager? ?: return false
        return manager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) > 0
    }

    @JvmStatic
    fun isDeviceIdleMode(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return false
        return manager.isDeviceIdleMode
    }

    @JvmStatic
    fun isPowerSaveMode(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return false
        return manager.isPowerSaveMode
    }
}
