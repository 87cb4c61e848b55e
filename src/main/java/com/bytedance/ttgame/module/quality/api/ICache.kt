/*
 * Contract for reading cached strings by repository and key, and JSON objects by key.
 */
package com.bytedance.ttgame.module.quality.api

import org.json.JSONObject

interface ICache {

    fun getString(repo: String?, key: String, defValue: String?): String?

    fun optJsonObject(key: String?): JSONObject?

}
