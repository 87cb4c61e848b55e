/*
 * Builds a JSONObject from key-value pairs in order, so a repeated key keeps its last value.
 */
package com.bytedance.ttgame.gamelive.framework.monitor

import org.json.JSONObject

fun <T : Any?> toJson(vararg pairs: Pair<String, T>): JSONObject {
	val jsonObject = JSONObject()
	for (pair in pairs) {
		jsonObject.put(pair.first, pair.second)
	}
	return jsonObject
}
