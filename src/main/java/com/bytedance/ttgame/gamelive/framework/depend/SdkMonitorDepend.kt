/*
 * Same shape as CommonMonitorDepend: init with a JSON config, then named events with JSON
 * category, metric and extra.
 */
package com.bytedance.ttgame.gamelive.framework.depend

import android.content.Context
import org.json.JSONObject

interface SdkMonitorDepend {
    fun init(context: Context?, config: JSONObject)
    fun reportEvent(eventName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?)
}
