/*
 * Defines event names and result keys and sends SDK events through MonitorWrapper. reportInit
 * gives MonitorWrapper its init data, built from GlobalParams device and app fields plus fixed SDK
 * version values. report forwards an event as given, and reportSuccess tags params with a success
 * result before forwarding.
 */
package com.bytedance.ttgame.gamelive.framework.monitor

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import org.json.JSONObject

object SDKEventReporter {
	const val INIT_RESULT_EVENT = "init_result"

	const val LIVEFEED_LOAD_EVENT = "livefeed_load"
	const val LIVEFEED_LOAD_RESULT_EVENT = "livefeed_load_result"
	const val LIVEFEED_DY_AUTH_EVENT = "livefeed_dy_auth"
	const val LIVEFEED_SWITCH_TAB_EVENT = "livefeed_switch_tab"
	const val LIVEFEED_QUERY_EVENT = "livefeed_query"

	const val START_BROADCAST_EVENT = "start_boardcase"

	const val LIVEWATCH_LOAD_EVENT = "livewatch_load"
	const val LIVEWATCH_LOAD_RESULT_EVENT = "livewatch_load_result"

	const val CODE_KEY = "code"
	const val MESSAGE_KEY = "message"
	const val EXTRA_CODE_KEY = "extra_code"
	const val EXTRA_MESSAGE_KEY = "extra_message"
	const val COST_KEY = "cost"

	private const val TAG = "SDKEventReporter"

	/**
	 * Reads GlobalParams at call time, so those values need to be set before this runs.
	 */
	fun reportInit(context: Context) {
		val extra = JSONObject()
		extra.put("device_id", GlobalParams.did)
		extra.put("host_aid", GlobalParams.hostAid)
		extra.put("sdk_version", "1.0.2-alpha.108")
		extra.put("channel", GlobalParams.channel)
		extra.put("app_version", GlobalParams.versionName)
		extra.put("update_version_code", GlobalParams.versionCode)
		extra.put("live_sdk_version_name", "1.0.2-alpha.108")
		extra.put("live_sdk_version_code", 10002128)
		MonitorWrapper.init(context, extra)
	}

	/**
	 * Generates Java overloads, so Java callers can leave out the trailing arguments.
	 */
	@JvmOverloads
	fun report(serviceName: String, params: JSONObject? = null, metric: JSONObject? = null, extra: JSONObject? = null) {
		MonitorWrapper.reportEvent(serviceName, params, metric, extra)
	}

	/**
	 * Same as report, with code 0 and message SUCCESS added to params.
	 */
	fun reportSuccess(serviceName: String, params: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
		// A non-null params object is changed in place, and the code and message overwrite any
		// existing values: for example, {code:-1} becomes {code:0, message:"SUCCESS"}.
		val category = params ?: JSONObject()
		category.put(CODE_KEY, 0)
		category.put(MESSAGE_KEY, "SUCCESS")
		report(serviceName, category, metric, extra)
	}
}
