/*
 * Parcelable direct-message settings that can also be packed into a Bundle as one JSON string.
 */
package com.tiktok.open.sdk.share.model

import android.os.Bundle
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class TikTokShareDirectMessageSettings(
        @SerializedName("dm_schema")
        val dmSchema: String? = null,

        @SerializedName("from_user")
        val fromUser: String? = null
): Parcelable{

    /**
     * Returns a bundle holding these settings as JSON.
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // Gson writes the keys dm_schema and from_user and by default skips null fields, so
        // settings left at their defaults become "{}".
        bundle.putString("dm_share_settings", Gson().toJson(this))

        return bundle
    }
}
