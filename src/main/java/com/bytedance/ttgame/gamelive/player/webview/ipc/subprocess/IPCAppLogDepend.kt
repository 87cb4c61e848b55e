package com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.monitor.AppLogDependHolder
import org.json.JSONException
import org.json.JSONObject

class IPCAppLogDepend : IIPCAppLogDepend.Stub() {

    companion object{
        /**
         * Replaces whatever depend the holder had with one bound to this context.
         */
        fun initDepend(context: Context) {
            AppLogDependHolder.setDepend(SubProcessAppLogDepend(context))
        }
    }

    /**
     * Each getter returns an empty string, never null, when no depend is set or the field is null.
     */
    override fun getDid(): String {
        return AppLogDependHolder.getDepend()?.did?: ""
    }

    override fun getInstallId(): String {
        return AppLogDependHolder.getDepend()?.installId?: ""
    }

    override fun getAid(): String {
        return AppLogDependHolder.getDepend()?.aid?: ""
    }

    override fun getChannel(): String {
        return AppLogDependHolder.getDepend()?.channel?: ""
    }

    override fun onEventV3(event: String?, params: String?) {
        // A null event or params means no event is sent.
        if (event != null && params != null) {
            try {
                AppLogDependHolder.getDepend()?.onEventV3(event, JSONObject(params))
            } catch (e: JSONException) {
                // Malformed params are dropped silently
            }
        }
    }
}
