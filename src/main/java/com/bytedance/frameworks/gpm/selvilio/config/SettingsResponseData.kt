/*
 * Gson model of the response envelope: a message string and an optional payload, with isSuccess
 * comparing message to "success" ignoring case.
 */
package com.bytedance.frameworks.gpm.selvilio.config

import com.google.gson.annotations.SerializedName

data class SettingsResponseData(
    @SerializedName("message")
    var message: String = "",
    var data: Data? = null
) {
    companion object {
        internal const val CALL_SUCCESS = "success"

    }

    val isSuccess: Boolean
        get() = CALL_SUCCESS.equals(message, true)
}
