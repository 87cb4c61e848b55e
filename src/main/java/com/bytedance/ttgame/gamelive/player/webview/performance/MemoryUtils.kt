/*
 * Looks up WindowManagerGlobal and its trimMemory method by reflection when the object is first
 * used, then lets callers trigger a trim at the complete level.
 */
package com.bytedance.ttgame.gamelive.player.webview.performance

import android.content.ComponentCallbacks2
import com.bytedance.mira.plugin.hook.flipped.b_2
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.subprocessrenderview.utils.ReflectionUtils
import java.lang.reflect.Method

/**
 * 通过反射调用 WindowManagerGlobal 的 trimMemory 释放图形相关内存。
 */
internal object MemoryUtils {

    private const val TAG = "MemoryUtils"

    /**
     * This runs before the reflective lookups below, because Kotlin runs init blocks and property
     * initializers in declaration order.
     */
    init {
        b_2.a()
    }

    private val windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")
    /**
     * getInstance is static, so it is invoked with a null receiver, and the instance stays null if
     * the method is not found.
     */
    private val windowManagerInstance = ReflectionUtils.findMethod(
        windowManagerGlobalClass, "getInstance"
    )?.invoke(null)
    private val trimMemoryMethod: Method? = ReflectionUtils.findMethod(
        windowManagerGlobalClass, "trimMemory", Int::class.javaPrimitiveType
    )

    /**
     * 主动释放一次 Graphics 之类的图形相关内存。
     */
    fun cleanGraphicsCache() {
        try {
            // A missing method makes this do nothing, and exceptions from the reflective call are
            // only logged.
            trimMemoryMethod?.invoke(windowManagerInstance,
                ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        } catch (e: Exception) {
            AlogLogger.warn(TAG, "cleanGraphicsCache failed", e)
        }
    }
}
