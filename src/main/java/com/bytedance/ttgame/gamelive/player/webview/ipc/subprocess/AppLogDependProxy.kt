/*
 * Implements IAppLogDepend outside the main process by forwarding every property read and event to
 * the IIPCAppLogDepend service registered in the main process. The service is looked up again on
 * each access.
 */
package com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.monitor.IAppLogDepend
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager
import org.json.JSONObject

class AppLogDependProxy(private val context: Context) : IAppLogDepend {

    /**
     * Falls back to an empty string when no service proxy is available; aid, channel and installId
     * do the same.
     */
    override val did: String
        get() = IpcServiceManager.getService(context.applicationContext, IIPCAppLogDepend::class.java)
            ?.getDid() ?: ""

    override val aid: String
        get() = IpcServiceManager.getService(context.applicationContext, IIPCAppLogDepend::class.java)
            ?.getAid() ?: ""

    override val channel: String
        get() = IpcServiceManager.getService(context.applicationContext, IIPCAppLogDepend::class.java)
            ?.getChannel() ?: ""

    override val installId: String
        get() = IpcServiceManager.getService(context.applicationContext, IIPCAppLogDepend::class.java)
            ?.getInstallId() ?: ""

    override fun onEventV3(event: String, params: JSONObject) {
        // The JSONObject crosses the process boundary as its string form; with no service the
        // event is dropped.
        return IpcServiceManager.getService(context.applicationContext, IIPCAppLogDepend::class.java)
            ?.onEventV3(event, params.toString()) ?: Unit
    }
}
