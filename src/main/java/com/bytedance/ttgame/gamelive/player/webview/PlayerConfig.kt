/*
 * Reads the "webview_player_config" settings group once, when the object is first used, and
 * exposes its values as properties. init parses a list of blocked URLs, a preload URL, and
 * per-platform JSON objects keyed by platform id. It also reads numeric and boolean tuning values
 * through optValue, then hands the process flag to ProcessUtils2. getUserAgent looks up a
 * platform's entry and returns its user agent if it is not blank.
 */
package com.bytedance.ttgame.gamelive.player.webview

import com.bytedance.ttgame.gamelive.framework.settings.SettingsBase
import com.bytedance.ttgame.gamelive.framework.util.ProcessUtils2
import org.json.JSONObject

object PlayerConfig : SettingsBase("webview_player_config") {

    // blacklist_url
    private const val BLACKLIST_URL_KEY = "blacklist_url"
    // preload_url
    private const val PRELOAD_URL_KEY = "preload_url"
    // platform_settings
    private const val PLATFORM_SETTINGS_KEY = "platform_settings"
    private const val PLATFORM_ID_KEY = "platform_id"
    private const val USER_AGENT_KEY = "user_agent"
    // use_translucent
    private const val USE_TRANSLUCENT_KEY = "use_translucent"
    // floating_fps
    private const val FLOATING_FPS_KEY = "floating_fps"
    // skip_frame_count
    private const val SKIP_FRAME_COUNT_KEY = "skip_frame_count"
    // scale_coefficient
    private const val SCALE_COEFFICIENT_KEY = "scale_coefficient"
    // use_player_process
    private const val USE_PLAYER_PROCESS_KEY = "use_player_process"

    /**
     * Keyed by each entry's platform_id; a later entry with the same id replaces an earlier one.
     */
    val platformSettings = mutableMapOf<String, JSONObject>()

    // blacklist urls
    val blacklistUrls: List<String>?

    // use_translucent
    val useTranslucent: Int?
    // floating_fps
    val floatingFps: Int
    // skip_frame_count
    val skipFrameCount: Int
    // scale_coefficient
    var scaleCoefficient: Float
    // use_player_process
    var usePlayerProcess: Boolean

    /**
     * This is null only when the settings object itself is missing.
     */
    var preloadUrl: String? = null

    init {
        // The result is null when there are no settings or no such array; otherwise each element
        // is read as a string, with optString converting non-string values.
        blacklistUrls = getSettings()?.optJSONArray(BLACKLIST_URL_KEY)?.let {
            val list = arrayListOf<String>()
            for (index in 0 until it.length()) {
                list.add(it.optString(index))
            }
            list
        }
        preloadUrl = getSettings()?.optString(PRELOAD_URL_KEY)
        // Any parse error is printed and swallowed, so entries read before the failure stay and
        // the fields below are still set.
        try {
            getSettings()?.optJSONArray(PLATFORM_SETTINGS_KEY)?.let {
                if (it.length() > 0) {
                    for (index in 0 until it.length()) {
                        it.optJSONObject(index)?.let { jsonObject ->
                            platformSettings[jsonObject.optString(PLATFORM_ID_KEY)] = jsonObject
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        // This is null only without settings; optInt gives 0 when the key is missing or not
        // numeric.
        useTranslucent = getSettings()?.optInt(USE_TRANSLUCENT_KEY)
        floatingFps = optValue(getSettings(), FLOATING_FPS_KEY, 30)
        skipFrameCount = optValue(getSettings(), SKIP_FRAME_COUNT_KEY, 3)
        scaleCoefficient = optValue(getSettings(), SCALE_COEFFICIENT_KEY, 1f)
        usePlayerProcess = optValue(getSettings(), USE_PLAYER_PROCESS_KEY, true)
        // The flag is applied only here, so later changes to usePlayerProcess are not passed on to
        // ProcessUtils2.
        ProcessUtils2.setProcessCheckEnabled(usePlayerProcess)
    }

    /**
     * True once at least one JSON object entry has been read from platform_settings.
     */
    fun hasPlatformSettings(): Boolean {
        return platformSettings.isNotEmpty()
    }

    /**
     * Returns null for an unknown platform or a missing or blank user agent, so callers can fall
     * back to their own value.
     */
    fun getUserAgent(platformId: String) : String? {
        platformSettings[platformId]?.optString(USER_AGENT_KEY)?.let {
            if (it.isNotBlank()) return it
        }
        return null
    }

}
