/*
 * Reports named events with optional JSON category, metric and extra after init with a JSON
 * config.
 */
package com.bytedance.ttgame.gamelive.framework.depend

import android.content.Context
import org.json.JSONObject

interface CommonMonitorDepend {
    fun init(context: Context?, config: JSONObject)
    fun reportEvent(eventName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?)
}
