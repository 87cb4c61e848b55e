package com.bytedance.frameworks.gpm.selvilio

import org.json.JSONObject

/**
 * Fetches the cloud settings for the adapters; null when there are none.
 */
interface IConfigRequest {
    fun fetch(): JSONObject?
}
