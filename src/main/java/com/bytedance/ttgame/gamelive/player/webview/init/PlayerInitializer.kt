/*
 * Sets up a process other than the main one. It restores GlobalParams from JSON kept in shared
 * preferences and then runs the shared base steps. Next it wires the Gecko and web monitor
 * delegates and starts MonitorManager with AppParamsProvider. It gives WebView a per-process data
 * directory on Android 9 and later, then starts IPC app logging and the network service.
 * AppParamsProvider reads GlobalParams on each call, so it reports whatever values were loaded.
 */
package com.bytedance.ttgame.gamelive.player.webview.init

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView
import com.bytedance.mira.plugin.hook.flipped.b_2
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import com.bytedance.ttgame.gamelive.framework.LiveConfig
import com.bytedance.ttgame.gamelive.framework.depend.MonitorConfig
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWebWrapper
import com.bytedance.ttgame.gamelive.framework.util.ProcessUtils2
import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebViewClient
import com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess.IPCAppLogDepend
import com.bytedance.ttgame.gamelive.player.webview.monitor.MonitorManager
import com.bytedance.ttgame.gamelive.player.webview.network.NetworkMainService
import org.json.JSONException

class PlayerInitializer : BaseInitializer() {

    companion object {
        private const val TAG = "PlayerInitializer"
    }

    @Throws(JSONException::class)
    override fun initialize(
        context: Context,
        config: LiveConfig?
    ) {
        GlobalParams.updateAppContext(context)

        // Reads GlobalParams serialized as JSON under this key. When nothing is stored, the
        // restore is skipped and GlobalParams keeps its current values.
        val content = SharedPrefsUtils.getString("GlobalParams", context)
        content?.let {
            Log.d(TAG, ":$it")
            GlobalParams.loadFromJson(it)
        }
        // Runs after the restore so the base steps see the loaded debug flag and depend class
        // names.
        super.initialize(context, config)
        b_2.a()
        //gecko
        PlayerWebViewClient.setGeckoClass(GlobalParams.geckoDependClass)
        //monitor
        MonitorWebWrapper.setDelegateClass(config?.webMonitorDepend)
        // Casting the application context to Application throws ClassCastException if it is not
        // one.
        MonitorManager.init( context.applicationContext as Application, createAppParams())

        // Must run before this process creates its first WebView, since Android rejects
        // setDataDirectorySuffix once WebView is in use.
        configureWebViewDataDirectory(context)

        IPCAppLogDepend.initDepend(context)

        NetworkMainService.init(context)

    }

    /**
     * 配置WebViewDataDirectory，9.0可以添加多个Webview进程，配置suffix，目前使用Process name.
     * 主进程不设置
     */
    private fun configureWebViewDataDirectory(context: Context) {
        // Only applies on API 28 and above, and never in the main process, which keeps the default
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !ProcessUtils2.isMainProcess(context)) {
            val processName: String = ProcessUtils2.getProcessName(context)
            // For a process named com.app:player the suffix is player. A name without a colon
            // yields the whole name.
            val suffix = processName.split(":").last()
            try {
                AlogLogger.info(
                    TAG, "configWebViewDataDirectorySuffix: $suffix"
                )
                // Throwable is caught so that a rejected suffix is logged instead of aborting
                // initialization.
                WebView.setDataDirectorySuffix(suffix)
            } catch (t: Throwable) {
                AlogLogger.error(
                    TAG,
                    "configWebViewDataDirectorySuffix failed!",
                    t
                )
            }
        }
    }

    /**
     * 提供appId, channel, aid 等信息
     */
    private fun createAppParams(): MonitorConfig {
        // A new provider on each call. It holds no state and reads GlobalParams lazily.
        return AppParamsProvider()
    }

    /**
     * 一些app参数信息
     */
    class AppParamsProvider: MonitorConfig {

        override fun getEnvironment(): String {
            return if (GlobalParams.debug) "gsdk_test" else "gsdk_online"
        }

        override fun getAppId(): String {
            return if (GlobalParams.overseas) "2293" else "2292"
        }

        override fun isOverseas(): Boolean {
            return GlobalParams.overseas
        }

        override fun getDeviceId(): String {
            return GlobalParams.did
        }

        override fun getInstallId(): String {
            return GlobalParams.installId
        }

        override fun getChannel(): String {
            return GlobalParams.channel
        }

        override fun getVersionCode(): String {
            return GlobalParams.versionCode
        }

        /**
         * Returns the same value as getVersionCode.
         */
        override fun getUpdateVersionCode(): String {
            return GlobalParams.versionCode
        }

        override fun getRegion(): String {
            // Region and language are fixed values and do not follow the overseas flag.
            return "cn"
        }

        override fun getLanguage(): String {
            return "zh_cn"
        }

    }

}
