/*
 * Gson model for the response payload, holding settings as an untyped map keyed by entry name.
 */
package com.bytedance.frameworks.gpm.selvilio.config

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("settings")
    var settings: Map<String, Any>? = null
)
