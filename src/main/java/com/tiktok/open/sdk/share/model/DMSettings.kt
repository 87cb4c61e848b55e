/*
 * Holds direct-message share details and flattens them into an Android Bundle under fixed string
 * keys.
 */
package com.tiktok.open.sdk.share.model

import android.os.Bundle

data class DMSettings(
        val appName: String,
        val contentType: Int,
        val shareUrl: String,
        val entityUri: String,
        val callerAppName: String
) {
    fun toBundle(): Bundle {
        return Bundle().apply {
            // Keys differ from the property names (appName is stored as "dsp_app_name"), so
            // whatever reads the Bundle must use these exact strings.
            putString("dsp_app_name", appName)
            putInt("content_type", contentType)
            putString("dsp_share_url", shareUrl)
            putString("entity_uri", entityUri)
            putString("caller_app_name", callerAppName)
        }
    }
}
