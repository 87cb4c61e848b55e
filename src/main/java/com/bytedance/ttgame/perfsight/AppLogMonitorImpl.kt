package com.bytedance.ttgame.perfsight

import com.bytedance.ttgame.perfsight.adapter.IMonitor
import com.bytedance.ttgame.perfsight.core.merge
import com.ss.android.common.applog.AppLog
import org.json.JSONObject

/**
 * Sends each record, with the common params, as a "valneria" analytics event.
 */
class AppLogMonitorImpl : IMonitor {
    override fun upload(param: JSONObject?, log: JSONObject?): Boolean {
        if (log == null) {
            return true
        }
        val event = JSONObject(log.toString())
        if (param != null) {
            merge(event, param)
        }
        AppLog.onEventV3("valneria", event)
        return true
    }

    override val paramsBeforeUpload: JSONObject? = null
}
