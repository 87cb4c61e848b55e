/*
 * Holds process-wide settings and user state for the framework in one singleton. init copies
 * values from a LiveConfig and the package's version info into the fields, serializes them with
 * toJson, and commits the string to shared preferences. loadFromJson restores those fields from
 * such a string and turns stored class names back into depend classes with Class.forName. Derived
 * properties such as aid2, roleId and serverId are computed on each read from overseas and
 * userInfo, so they follow later updates without being stored.
 */
package com.bytedance.ttgame.gamelive.framework

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.bytedance.ttgame.gamelive.framework.depend.AlogDepend
import com.bytedance.ttgame.gamelive.framework.depend.CommonMonitorDepend
import com.bytedance.ttgame.gamelive.framework.depend.GeckoDepend
import com.bytedance.ttgame.gamelive.framework.depend.SdkMonitorDepend
import com.bytedance.ttgame.gamelive.framework.depend.WebMonitorDepend
import com.bytedance.ttgame.gamelive.framework.bean.UserInfo
import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils
import org.json.JSONObject

/**
 * App global params
 */
object GlobalParams {

    /**
     * This is null until init or updateAppContext runs, and both store the application context
     * rather than the context passed in.
     */
    var appContext: Context? = null
    var appId: Int = 0
    var did: String = ""
    var hostAid: String = ""
    val domesticAid: String = "346028"
    val overseasAid: String = "346686"
    /**
     * This is chosen on every read: when overseas is true it returns overseasAid, otherwise
     * domesticAid.
     */
    val aid2: String
        get() = if (overseas) overseasAid else domesticAid
    val roleId: String
        get() = userInfo?.roleId ?: ""
    val roleName: String
        get() = userInfo?.roleName ?: ""
    /**
     * This yields an empty string when userInfo or its serverId is null, and a serverId of 12
     * gives "12".
     */
    val serverId: String
        get() = userInfo?.serverId?.toString() ?: ""
    var channel: String = ""
    var installId: String = ""
    /**
     * This defaults to true here, while loadFromJson falls back to false when is_oversea is
     * absent.
     */
    var overseas: Boolean = true
    var versionCode: String = ""
    var versionName: String = ""
    var userInfo: UserInfo? = null

    var debug: Boolean = false

    var geckoDependClass: Class<out GeckoDepend>? = null
    var alogDependClass: Class<out AlogDepend>? = null
    var sdkMonitorDependClass: Class<out SdkMonitorDepend>? = null
    var webMonitorDependClass: Class<out WebMonitorDepend>? = null
    var commonMonitorDependClass: Class<out CommonMonitorDepend>? = null

    fun init(context: Context, initConfig: LiveConfig) {

        // appContext is set first because reportParams, called at the end after every field is
        // assigned, reads it for the shared preferences commit.
        appContext = context.applicationContext
        overseas = initConfig.isOverSea

        appId = initConfig.serverRegion

        did = initConfig.appLogDepend.did

        hostAid = initConfig.appLogDepend.aid

        channel = initConfig.appLogDepend.channel

        installId = initConfig.appLogDepend.installId

        val versionInfo = getVersionInfo(context)

        versionName = versionInfo.first

        // When the package lookup fails, getVersionInfo returns ("", 0), so versionCode becomes
        // "0".
        versionCode = versionInfo.second.toString()

        debug = initConfig.isDebug

        geckoDependClass = initConfig.geckoDependClass

        alogDependClass = initConfig.alogDependClass

        sdkMonitorDependClass = initConfig.sdkMonitorDepend

        webMonitorDependClass = initConfig.webMonitorDepend

        commonMonitorDependClass = initConfig.commonMonitorDepend

        reportParams()
    }

    /**
     * update app context
     */
    fun updateAppContext(context: Context) {
        this.appContext = context.applicationContext
    }

    /**
     * Update UserInfo of GlobalParams
     */
    fun updateUserInfo(info: UserInfo?) {
        // This only replaces the field and does not rewrite the JSON that init stored.
        userInfo = info
    }

    /**
     * Get GlobalParams json
     */
    fun toJson(): String {
        // appId and appContext are not written, so loadFromJson cannot restore them.
        val json = JSONObject()
        json.put("is_oversea", overseas)
        json.put("did", did)
        json.put("host_aid", hostAid)
        json.put("channel", channel)
        json.put("install_id", installId)
        json.put("version_code", versionCode)
        json.put("version_name", versionName)
        json.put("is_debug", debug)
        val userInfoJson = JSONObject()
        // A null value passed to JSONObject.put removes the key, so user_info is always written
        // but omits each null member and is empty when userInfo is null.
        userInfoJson.put("login_type", userInfo?.loginType)
        userInfoJson.put("open_id", userInfo?.sdkOpenId)
        userInfoJson.put("access_token", userInfo?.accessToken)
        userInfoJson.put("server_id", userInfo?.serverId)
        userInfoJson.put("role_id", userInfo?.roleId)
        userInfoJson.put("role_name", userInfo?.roleName)
        json.put("user_info", userInfoJson)

        // Each depend key appears only when its class is set, and only the class name is stored.
        geckoDependClass?.let {
            json.put("gecko_depend", it.name)
        }

        alogDependClass?.let {
            json.put("alog_depend", it.name)
        }

        sdkMonitorDependClass?.let {
            json.put("sdk_monitor_depend", it.name)
        }

        webMonitorDependClass?.let {
            json.put("web_monitor_depend", it.name)
        }

        commonMonitorDependClass?.let {
            json.put("common_monitor_depend", it.name)
        }

        return json.toString()
    }

    /**
     * Load json from string
     */
    fun loadFromJson(json: String) {
        try {
            val jsonObject = JSONObject(json)
            // optString returns an empty string for a missing key, so a field absent from the JSON
            // is cleared to empty rather than kept.
            overseas = jsonObject.optBoolean("is_oversea", false)
            did = jsonObject.optString("did")
            hostAid = jsonObject.optString("host_aid")
            channel = jsonObject.optString("channel")
            installId = jsonObject.optString("install_id")

            versionCode = jsonObject.optString("version_code")
            versionName = jsonObject.optString("version_name")

            debug = jsonObject.optBoolean("is_debug", false)

            val userInfoJson = jsonObject.optJSONObject("user_info")
            // A UserInfo is built even when user_info is missing, with every member null. Because
            // toJson always writes user_info, a round trip of a null roleId yields "" and a
            // missing server_id yields 0 from optInt.
            userInfo = UserInfo(
                userInfoJson?.optString("login_type"),
                userInfoJson?.optString("access_token"),
                userInfoJson?.optString("open_id"),
                userInfoJson?.optInt("server_id"),
                userInfoJson?.optString("role_id"),
                userInfoJson?.optString("role_name")
            )

            // An empty name leaves the current class as it is. If Class.forName throws, the catch
            // below ends the load, so fields assigned earlier keep their new values and later ones
            // keep their old ones.
            jsonObject.optString("gecko_depend").let {
                if (it.isNotEmpty()) {
                    geckoDependClass = Class.forName(it) as Class<out GeckoDepend>
                }
            }

            jsonObject.optString("alog_depend").let {
                if (it.isNotEmpty()) {
                    alogDependClass = Class.forName(it) as Class<out AlogDepend>
                }
            }

            jsonObject.optString("sdk_monitor_depend").let {
                if (it.isNotEmpty()) {
                    sdkMonitorDependClass = Class.forName(it) as Class<out SdkMonitorDepend>
                }
            }

            jsonObject.optString("web_monitor_depend").let {
                if (it.isNotEmpty()) {
                    webMonitorDependClass = Class.forName(it) as Class<out WebMonitorDepend>
                }
            }

            jsonObject.optString("common_monitor_depend").let {
                if (it.isNotEmpty()) {
                    commonMonitorDependClass = Class.forName(it) as Class<out CommonMonitorDepend>
                }
            }
        } catch (err: Throwable) {
            err.printStackTrace()
        }
    }

    /**
     * Returns the version name and code of the running package, using an empty name when the
     * package reports none.
     */
    private fun getVersionInfo(context: Context): Pair<String, Int> {
        val packageManager: PackageManager = context.packageManager
        var result: Pair<String, Int> = Pair("", 0)
        try {
            val packInfo: PackageInfo =
                packageManager.getPackageInfo(context.getPackageName(), 0)
            result = Pair(packInfo.versionName ?: "", packInfo.versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return result
    }

    private fun reportParams() {

        try {
            val json = toJson()
            // The full JSON, including user_info, is committed under the key GlobalParams; only
            // the logged copy below is trimmed.
            SharedPrefsUtils.commitString("GlobalParams", json, appContext)

            // keep the access token out of the log
            val logJson = JSONObject(json)
            logJson.optJSONObject("user_info")?.remove("access_token")
            Log.d(
                "GlobalParams", logJson.toString()
            )
        } catch (e: Exception) {
            // A failure while serializing or committing is only logged, so init still completes.
            AlogLogger.error("GlobalParams", e.message.toString())
        }
    }
}
