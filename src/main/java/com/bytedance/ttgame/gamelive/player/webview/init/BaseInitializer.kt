/*
 * Runs the setup shared by the main and player processes: IPC, timing, monitor delegates, SDK
 * event reporting, settings and logging. Subclasses fill GlobalParams first and then call this,
 * because the timing, monitor and log steps read GlobalParams. IPC is set up first, and the
 * settings refresh callback later relies on it to reach ISettingsSync.
 */
package com.bytedance.ttgame.gamelive.player.webview.init

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import com.bytedance.ttgame.gamelive.framework.ISettingsSync
import com.bytedance.ttgame.gamelive.framework.LiveConfig
import com.bytedance.ttgame.gamelive.framework.TimeWatch
import com.bytedance.ttgame.gamelive.framework.monitor.CommonMonitorWrapper
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWrapper
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import com.bytedance.ttgame.gamelive.framework.settings.SettingsManager
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager
import org.json.JSONException

/**
 * 一些初始化process中通用的部分
 */
abstract class BaseInitializer : Initializer {

    @Throws(JSONException::class)
    override fun initialize(context: Context, config: LiveConfig?) {
        // ipc service init.
        IpcServiceManager.init(context)

        TimeWatch.setEnabled(GlobalParams.debug)

        // 公共的monitor的 init
        CommonMonitorWrapper.setDelegateClass(GlobalParams.commonMonitorDependClass)
        MonitorWrapper.setMonitorClass(GlobalParams.sdkMonitorDependClass)

        SDKEventReporter.reportInit(context)

        // settings init
        SettingsManager.refresh(context) {
            // Runs as the settings refresh callback. It needs IpcServiceManager to be initialized
            // already, which the first step guarantees. When no ISettingsSync service is returned,
            // the notification is skipped.
            val settingSync = IpcServiceManager.getService(context.applicationContext, ISettingsSync::class.java)
            settingSync?.onMainProcessSettingsFetched()
        }

        // alog init
        AlogLogger.setAlogDependClass(GlobalParams.alogDependClass)
        // The log depend class and debug flag are set last, after the IPC, monitor and settings
        // steps have already started.
        AlogLogger.setDebugEnabled(GlobalParams.debug)
    }

}
