/*
 * Privacy levels, each serialized by Gson under its own uppercase name.
 */
package com.tiktok.open.sdk.share.model

import com.google.gson.annotations.SerializedName

enum class PrivacySetting {
    @SerializedName("ONLYME") ONLYME,
    @SerializedName("FRIENDS") FRIENDS,
    @SerializedName("EVERYONE") EVERYONE
}
