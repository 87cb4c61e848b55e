/*
 * Binder stub that exposes the did, installId, aid and channel of the AppLogUtils depend and
 * forwards events to it. initDepend installs an AppLogDependProxy as that depend. While there is
 * no depend, the getters return empty strings and events are dropped.
 */
package com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.monitor.AppLogUtils
import org.json.JSONException
import org.json.JSONObject

class IPCAppLogDepend : IIPCAppLogDepend.Stub() {

    companion object{
        fun initDepend(context: Context) {
            AppLogUtils.setDepend(AppLogDependProxy(context))
        }
    }

    /**
     * The result is also empty when a depend exists but its did is null.
     */
    override fun getDid(): String {
        return AppLogUtils.getDepend()?.did?: ""
    }

    override fun getInstallId(): String {
        return AppLogUtils.getDepend()?.installId?: ""
    }

    override fun getAid(): String {
        return AppLogUtils.getDepend()?.aid?: ""
    }

    override fun getChannel(): String {
        return AppLogUtils.getDepend()?.channel?: ""
    }

    override fun onEventV3(event: String?, params: String?) {
        if (event != null && params != null) {
            try {
                // params is parsed here, so only text that parses as a JSON object reaches
                // onEventV3.
                AppLogUtils.getDepend()?.onEventV3(event, JSONObject(params))
            } catch (e: JSONException) {
                // Malformed params are dropped silently
            }
        }
    }
}
