package com.bytedance.ttgame.perfsight.status

import android.content.Context
import android.hardware.display.DisplayManager
import com.bytedance.ttgame.perfsight.core.ContextProvider

/**
 * The default display's refresh rate in Hz; 0 before the SDK has a context.
 */
object Display {
    @JvmStatic
    fun getRefreshRate(): Float {
        val manager = ContextProvider.get()?.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
        return manager?.getDisplay(android.view.Display.DEFAULT_DISPLAY)?.refreshRate ?: 0f
    }
}
