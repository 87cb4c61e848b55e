/*
 * Reads typed values with a fallback default from two SharedPreferences files reached through the
 * monitor's Application, and writes string, int and long values back to one of them. Each getter
 * reopens its file on every call and keeps the handle in a field. The put methods use only the
 * kept global handle, so a put made before any getString, getInt or getLong call does nothing.
 * With no Application, getters return their default and puts return at once.
 */
package com.bytedance.android.monitorV2.a

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.bytedance.android.monitorV2.HybridMultiMonitor

import kotlin.jvm.JvmStatic

/**
 * SharedPreferences工具类，get/put方法读取和存入String、Int、Long类型
 * getBoolean方法从monitor_sdk中读取布尔值
 * put方法写入最近一次get时打开的全局SharedPreferences
 */
object GlobalPrefs {
    /**
     * Read once when the object is first used, so a null here stays null for the life of the
     * object.
     */
    private val application: Application? = HybridMultiMonitor.getInstance().application

    /**
     * Assigned only by getString, getInt and getLong, and null until one of them runs.
     */
    private var globalPrefs: SharedPreferences? = null
    private var monitorSdkPrefs: SharedPreferences? = null
    const val GLOBAL_PREFS_NAME = "bd_hybrid_monitor_global_shared_preference"
    const val MONITOR_SDK_PREFS_NAME = "monitor_sdk"
    const val MONITOR_SETTING_RESPONSE = "monitor_setting_response"
    const val MONITOR_SETTING_FETCH_TIME = "monitor_setting_response_fetch_time"

    @JvmStatic
    fun getString(key: String, defValue: String): String {
        var ret = defValue
        application?.apply {
            // Calling getSharedPreferences each time with MODE_MULTI_PROCESS lets Android reload
            // the file if another process changed it.
            globalPrefs = this.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_MULTI_PROCESS)
            globalPrefs?.apply {
                // The elvis turns a null from the platform call into defValue, so the result is
                // never null.
                ret = this.getString(key, defValue) ?: defValue
            }
        }
        return ret
    }

    @JvmStatic
    fun getInt(key: String, defValue: Int): Int {
        var ret = defValue
        application?.apply {
            globalPrefs = this.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_MULTI_PROCESS)
            globalPrefs?.apply {
                ret = this.getInt(key, defValue)
            }
        }
        return ret
    }

    @JvmStatic
    fun getLong(key: String, defValue: Long): Long {
        var ret = defValue
        application?.apply {
            globalPrefs = this.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_MULTI_PROCESS)
            globalPrefs?.apply {
                ret = this.getLong(key, defValue)
            }
        }
        return ret
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        var ret = defValue
        application?.apply {
            // Booleans come from the monitor_sdk file, which no put method here writes to.
            monitorSdkPrefs = this.getSharedPreferences(MONITOR_SDK_PREFS_NAME, Context.MODE_MULTI_PROCESS)
            monitorSdkPrefs?.apply { ret = this.getBoolean(key, defValue) }
        }
        return ret
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        application ?: return
        // apply() writes to disk in the background, and a later get in this process already sees
        // the new value.
        globalPrefs?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        application ?: return
        globalPrefs?.edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    fun putLong(key: String, value: Long) {
        application ?: return
        globalPrefs?.edit()?.putLong(key, value)?.apply()
    }
}
