package com.bytedance.ttgame.perfsight.adapter

import org.json.JSONObject

/**
 * Receives each finished record with the common params; returning false stops the record from
 * reaching the monitors after this one. paramsBeforeUpload is merged into the record's params.
 */
interface IMonitor {
    fun upload(param: JSONObject?, log: JSONObject?): Boolean

    val paramsBeforeUpload: JSONObject?
}
