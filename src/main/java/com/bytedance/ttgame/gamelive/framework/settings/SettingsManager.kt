/*
 * Keeps the SDK's remote settings in memory, loading them from shared preferences and refreshing
 * them from a settings server. refresh first restores the cached copy synchronously. Then, in the
 * main process only, it sends a GET request whose callback replaces the in-memory settings,
 * persists them and runs the optional callback. getSetting serves named sections from whichever
 * copy is current, so readers built before the response arrives see the cached data or none.
 */
package com.bytedance.ttgame.gamelive.framework.settings

import android.app.ActivityManager
import android.content.Context
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import com.bytedance.ttgame.gamelive.framework.network.HttpClient
import com.bytedance.ttgame.gamelive.framework.network.HttpResponse
import com.bytedance.ttgame.gamelive.framework.network.ICallback
import com.bytedance.ttgame.gamelive.framework.util.ProcessUtils2
import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils
import org.json.JSONException
import org.json.JSONObject

object SettingsManager {
    private val TAG = "SettingsManager"
    private val SETTINGS_DATA_KEY = "settings_data"
    private val SETTINGS_PATH = "service/settings/v3/?caller_name=unite_game_live"
    private val DOMAIN_CN = "https://gsdk.dailygn.com/"
    private val DOMAIN_SG = "https://gsdk-sg.bytegsdk.com/"
    private val DOMAIN_VA = "https://gsdk-va.bytegsdk.com/"
    private val REGION_I18N = "i18n"
    private val REGION_CN = "cn"

    /**
     * Null until a cache load or a successful response fills it; shared by getSetting and
     * SettingsCallback.
     */
    private var settings: JSONObject? = null

    fun refresh(context: Context, function: (() -> Unit)? = null) {
        loadFromCache(context)
        requestSettings(context, function)
    }

    fun getSetting(settingsName: String): JSONObject? {
        // Returns null when no settings are loaded or when the named entry is missing or is not an
        // object.
        return settings?.optJSONObject(settingsName)
    }

    private fun requestSettings(context: Context, function: (() -> Unit)?) {
        // 拉 SDK 的 setting 只在主进程拉取
        if (!ProcessUtils2.isMainProcess(context)) return

        // Total device memory in MiB, for example 4294967296 bytes / 1024 / 1024 = 4096. Any
        // failure sends 0 instead of stopping the request.
        val memorySize: Long = try {
            val info = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(info)
            info.totalMem / 1024L / 1024L
        } catch (e: Throwable) {
            AlogLogger.error(TAG, "getMemoryInfo fail ", e)
            0L
        }
        // SETTINGS_PATH already contains a '?', so every added parameter is joined with '&'.
        val url = getBaseUrl() + SETTINGS_PATH +
                "&device_id=${GlobalParams.did}" +
                "&host_aid=${GlobalParams.hostAid}" +
                "&ulive_region=${getRegion()}" +
                "&memory_size=$memorySize" +
                "&ulive_version_code=10002128" +
                "&ulive_version_name=1.0.2-alpha.108&ulive_system=android"
        // The callback holds the context and the optional function until the request completes.
        HttpClient.getInstance().doGet(url, null, SettingsCallback(context, function))
    }

    private fun getRegion(): String {
        return if (GlobalParams.overseas) {
            REGION_I18N
        } else {
            REGION_CN
        }
    }

    fun loadFromCache(context: Context) {
        // An empty string means nothing is cached. A parse failure is logged and leaves the
        // current settings unchanged.
        val settingsData = SharedPrefsUtils.getString(SETTINGS_DATA_KEY, context, "")
        if (settingsData.isNotEmpty()) {
            try {
                this.settings = JSONObject(settingsData)
            } catch (e: JSONException) {
                AlogLogger.warn(TAG, "loadFromSP failed", e)
            }
        }
    }

    /**
     * The gamelive.settings.host setting (a system property) names another settings server, such
     * as one on this machine. Otherwise overseas builds pick the host by app id: 20 goes to VA, any
     * other id to SG. All other builds always use CN.
     */
    private fun getBaseUrl(): String = System.getProperty("gamelive.settings.host") ?: if (GlobalParams.overseas) {
        when (GlobalParams.appId) {
            10 -> DOMAIN_SG
            20 -> DOMAIN_VA
            else -> DOMAIN_SG
        }
    } else {
        DOMAIN_CN
    }

    class SettingsCallback(private val context: Context, private val function: (() -> Unit)?) : ICallback {
        override fun onSuccess(response: HttpResponse) {
            val new = String(response.getResponseBytes())
            val responseObj = JSONObject(new)
            val data = responseObj.optJSONObject("data")
            // Only a response whose data.settings is an object updates memory, writes the cache
            // and invokes function; a response of any other shape is ignored without logging.
            data?.optJSONObject("settings")?.let { settings ->
                SettingsManager.settings = settings
                SharedPrefsUtils.commitString(SETTINGS_DATA_KEY, settings.toString(), context)
                function?.invoke()
            }
        }

        /**
         * Failures are only logged, so the previous settings stay in place and function is not
         * called.
         */
        override fun onFail(code: Int, message: String) {
            AlogLogger.error(TAG, "refresh failed, code = $code， message = $message")
        }
    }
}
