/*
 * Base for typed settings readers, each bound to one named section of SettingsManager's data. The
 * section is read once, when the object is built, so later refreshes do not change an existing
 * instance. optValue reads a key with a typed default.
 */
package com.bytedance.ttgame.gamelive.framework.settings

import org.json.JSONObject

abstract class SettingsBase(private val settingsKey: String) {

    private val settings: JSONObject? = SettingsManager.getSetting(settingsKey)

    protected fun <T> optValue(jsonObject: JSONObject?, key: String, defaultValue: T): T {
        val value = when (defaultValue) {
            is Int -> jsonObject?.optInt(key, defaultValue)
            is String -> jsonObject?.optString(key, defaultValue)
            is Boolean -> jsonObject?.optBoolean(key, defaultValue)
            is Double -> jsonObject?.optDouble(key, defaultValue)
            // Float defaults are read as Double and narrowed back to Float
            is Float -> jsonObject?.optDouble(key, defaultValue * 1.0)?.toFloat()
            is Long -> jsonObject?.optLong(key, defaultValue)
            else -> jsonObject?.opt(key)
        }
        // A null JSON object, or a value that fails the cast, yields defaultValue.
        return value as? T ?: defaultValue
    }

    protected fun getSettings(): JSONObject? {
        return settings
    }
}
