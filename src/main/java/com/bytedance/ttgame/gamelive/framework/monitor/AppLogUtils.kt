/*
 * Sends analytics events through an injected IAppLogDepend and mirrors each one to
 * SDKEventReporter. setDepend must be called first: until then reportEventV3 only logs an error
 * and neither target receives the event. Before both sends, every event's category gets the app
 * id, a fixed special-params tag and the device id.
 */
package com.bytedance.ttgame.gamelive.framework.monitor

import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import org.json.JSONObject

object AppLogUtils {
	const val BUTTON_SHOW_EVENT = "gcy_button_show"
	const val BUTTON_CLICK_EVENT = "gcy_button_click"
	const val AREA_SHOW_EVENT = "gcy_area_show"
	const val PAGE_SHOW_EVENT = "gcy_page_show"
	const val PAGE_CLOSE_EVENT = "gcy_page_close"
	const val PAGE_LOADED_EVENT = "gcy_page_loaded"
	const val APP_ID_KEY = "app_id"
	const val NETWORK_TYPE_KEY = "network_type"
	const val NETWORK_CARRIER_KEY = "network_carrier"
	const val DEVICE_IP_KEY = "device_ip"
	const val SPECIAL_PARAMS_KEY = "params_for_special"
	const val DOUYIN_DID_KEY = "douyin_did"
	const val PAGE_NAME_KEY = "page_name"
	private const val TAG = "AppLogUtils"

	/**
	 * Stays null until setDepend is called; each later call replaces it, so only the last depend
	 * set receives events.
	 */
	private var depend: IAppLogDepend? = null

	fun setDepend(depend: IAppLogDepend) {
		this.depend = depend
	}

	fun getDepend(): IAppLogDepend? {
		return depend
	}

	/**
	 * Mutates the caller's object in place, and any existing values under these three keys are
	 * overwritten.
	 */
	private fun addCommonParams(jsonObject: JSONObject) {
		jsonObject.put(APP_ID_KEY, GlobalParams.hostAid)
		jsonObject.put(SPECIAL_PARAMS_KEY, "game_live")
		jsonObject.put(DOUYIN_DID_KEY, GlobalParams.did)
	}

	fun reportEventV3(event: String, category: JSONObject, metric: JSONObject? = null) {
		depend?.let {
			addCommonParams(category)

			AlogLogger.info(TAG, "onEventV3: event = $event, category = $category, metric = $metric")
			// With a metric, the monitor gets a copy of category taken before the metric keys are
			// merged, so its params hold no metric keys. Example: category {a:1} and metric
			// {cost:5} give monitor params {a:1, plus the common keys} and metric {cost:5}.
			if (metric != null) {
				val extra = JSONObject()
				copyParams(extra, category)
				SDKEventReporter.report(event, extra, metric, null)
			} else {
				SDKEventReporter.report(event, category, metric, null)
			}
			// Merges metric into the caller's category after the monitor send, so the depend sees
			// {a:1, cost:5, ...}. Metric values win on shared keys, and a null metric adds
			// nothing.
			copyParams(category, metric)
			it.onEventV3(event, category)
		} ?: AlogLogger.error(TAG, "IAppLogDepend is null")
	}

	/**
	 * Later puts overwrite earlier ones, so keys already in jsonObject are replaced by the values
	 * from params.
	 */
	private fun copyParams(jsonObject: JSONObject, params: JSONObject?) {
		params?.keys()?.let {
			while (it.hasNext()) {
				val key = it.next()
				jsonObject.put(key, params.get(key))
			}
		}
	}
}
