package com.bytedance.ttgame.perfsight.status

import android.content.Context
import android.hardware.display.DisplayManager
import com.bytedance.ttgame.perfsight.core.ContextProvider

/**
 * The default display's refresh rate in Hz; 0 before the SDK has a context.
 */
object Display {
    private fun defaultDisplay(): android.view.Display? {
        val manager = ContextProvider.get()?.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
        return manager?.getDisplay(android.view.Display.DEFAULT_DISPLAY)
    }

    @JvmStatic
    fun getRefreshRate(): Float {
        return defaultDisplay()?.refreshRate ?: 0f
    }

    /** Whether the default display offers more than one refresh rate. */
    @JvmStatic
    fun supportMultipleRefreshRate(): Boolean {
        val modes = defaultDisplay()?.supportedModes ?: return false
        return modes.map { it.refreshRate }.distinct().size > 1
    }
}
