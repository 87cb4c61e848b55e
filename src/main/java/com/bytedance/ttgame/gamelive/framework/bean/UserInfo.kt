/*
 * Holds a player's login and role details. getJSONObject turns them into a JSON object with
 * snake_case keys. The Parcelable part moves them across Android parcels: writeToParcel writes the
 * fields, and a single shared creator rebuilds the object through the parcel constructor.
 */
package com.bytedance.ttgame.gamelive.framework.bean

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONException
import org.json.JSONObject

class UserInfo(val loginType: String? = null, val accessToken: String? = null,
               val sdkOpenId: String? = null,
               val serverId: Int? = null, val roleId: String? = null,
               val roleName: String? = null) : Parcelable {

    @Throws(JSONException::class)
    fun getJSONObject(): JSONObject {
        val `object` = JSONObject()
        // On Android, org.json removes the key when the value is null, so unset fields are left
        // out of the JSON rather than written as null.
        `object`.put("login_type", loginType)
        `object`.put("access_token", accessToken)
        `object`.put("sdk_open_id", sdkOpenId)
        `object`.put("server_id", serverId)
        `object`.put("role_id", roleId)
        `object`.put("role_name", roleName)
        return `object`
    }

    /**
     * The reads must follow the same field order as writeToParcel. serverId is read as a plain
     * Int, so a null serverId comes back as -1.
     */
    constructor(parcelIn: Parcel) : this(parcelIn.readString(),
            parcelIn.readString(), parcelIn.readString(), parcelIn.readInt(),
            parcelIn.readString(), parcelIn.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loginType)
        parcel.writeString(accessToken)
        parcel.writeString(sdkOpenId)
        // A null serverId is written as -1.
        parcel.writeInt(if (serverId != null) serverId else -1)
        parcel.writeString(roleId)
        parcel.writeString(roleName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: UserInfoCreator = UserInfoCreator.INSTANCE
    }

    class UserInfoCreator private constructor() : Parcelable.Creator<UserInfo> {

        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }

        companion object {
            val INSTANCE = UserInfoCreator()
        }
    }
}
