/*
 * Holds optional share settings and turns them into an Android Bundle of string keys, or moves
 * them between processes through a hand-written Parcel format. toBundle and writeToParcel read the
 * same immutable fields, and nested settings objects add their own bundle entries or parcel
 * sections. writeToParcel and createFromParcel must stay in step: fields are written and read in
 * the same order. Each nullable value is preceded by an int flag, 0 for absent and 1 for present.
 */
package com.tiktok.open.sdk.share.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import kotlinx.parcelize.parcelableCreator

data class BetaFeatures(
    val hashTagList: ArrayList<String> = arrayListOf(),
    val anchor: Anchor? = null,
    val shareExtra: String? = null,
    val extraShareOptions: HashMap<String, Any>? = null,
    val publishSettings: PublishSettings? = null,
    val musicContent: MusicContent? = null,
    val tikTokShareDirectMessageSettings: TikTokShareDirectMessageSettings? = null,
    val isPhotoMode: Boolean? = null,
    val isDmShare: Boolean? = null,
    val landOption: LandOption = LandOption.DEFAULT,
    val appName: String = "",
    val contentType: Int = 0,
    val shareUrl: String = "",
    val entityUri: String = "",
    val appLinkShareSettings: AppLinkShareSettings? = null
) : Parcelable {

    /**
     * Recomputed on each access and never parcelled. It is non-null only when isDmShare is true,
     * so both null and false give null.
     */
    val dmSettings: DMSettings?
        get() = if (isDmShare == true) {
            DMSettings(appName, contentType, shareUrl, entityUri, "ShareKit Demo")
        } else {
            null
        }

    fun toBundle(): Bundle {
        val bundle = Bundle()

        bundle.putString("extra", shareExtra)
        bundle.putSerializable("_aweme_open_sdk_extra_share_options", extraShareOptions)

        // Always written, even with all defaults. For example, the defaults give a JSON object
        // with empty strings and content_type 0.
        val contentInfoMap = mapOf(
            "dsp_app_name" to appName,
            "content_type" to contentType,
            "dsp_share_url" to shareUrl,
            "entity_uri" to entityUri
        )
        bundle.putString("content_info", Gson().toJson(contentInfoMap))

        // These keys are left out when the value is null, so a reader can tell "unset" apart from
        // false.
        if (isPhotoMode != null) {
            bundle.putBoolean("photo_mode", isPhotoMode)
        }
        if (isDmShare != null) {
            bundle.putBoolean("dm_share", isDmShare)
        }
        // The first hashtag doubles as the target scene. For example, ["a","b"] stores "a" under
        // the target-scene key and the whole list under the hashtag key. An empty list writes only
        // the empty list.
        if (hashTagList.isNotEmpty()) {
            bundle.putString("_aweme_open_sdk_params_target_scene", hashTagList[0])
        }
        bundle.putStringArrayList("_aweme_open_sdk_params_hashtag_list", hashTagList)
        if (anchor != null) {
            // The anchor's own bundle is merged only for business type 10. The source type is
            // written for any non-null anchor.
            if (anchor.anchorBusinessType == 10) {
                bundle.putAll(anchor.toBundle())
            }
            bundle.putString("anchor_source_type", anchor.sourceType)
        }
        // putAll overwrites existing keys. If nested bundles share a key, the later merge wins, so
        // the order publishSettings, musicContent, direct-message settings decides the result.
        if (publishSettings != null) {
            bundle.putAll(publishSettings.toBundle())
        }
        if (musicContent != null) {
            bundle.putAll(musicContent.toBundle())
        }
        if (tikTokShareDirectMessageSettings != null) {
            bundle.putAll(tikTokShareDirectMessageSettings.toBundle())
        }
        return bundle
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(hashTagList)
        if (anchor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            anchor.writeToParcel(dest, flags)
        }
        dest.writeString(shareExtra)
        if (extraShareOptions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The map is written as its size followed by key/value pairs. writeValue throws a
            // RuntimeException for a value type Parcel cannot marshal.
            dest.writeInt(extraShareOptions.size)
            for ((key, value) in extraShareOptions) {
                dest.writeString(key)
                dest.writeValue(value)
            }
        }
        if (publishSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            publishSettings.writeToParcel(dest, flags)
        }
        if (musicContent == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            musicContent.writeToParcel(dest, flags)
        }
        if (tikTokShareDirectMessageSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            tikTokShareDirectMessageSettings.writeToParcel(dest, flags)
        }
        if (isPhotoMode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // A Boolean? takes two ints: the presence flag, then 1 or 0. For example, false is
            // written as 1,0 and null as a single 0.
            dest.writeInt(if (isPhotoMode) 1 else 0)
        }
        if (isDmShare == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isDmShare) 1 else 0)
        }
        // Stored by constant name. The reader's valueOf throws IllegalArgumentException for a name
        // that no longer exists.
        dest.writeString(landOption.name)
        dest.writeString(appName)
        dest.writeInt(contentType)
        dest.writeString(shareUrl)
        dest.writeString(entityUri)
        if (appLinkShareSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            appLinkShareSettings.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<BetaFeatures> {
        override fun createFromParcel(parcel: Parcel): BetaFeatures {
            // writeToParcel always writes a non-null list, so !! holds for parcels it produced.
            val hashTagList = parcel.createStringArrayList()!!
            val anchor = if (parcel.readInt() == 0) null else Anchor.CREATOR.createFromParcel(parcel)
            val shareExtra = parcel.readString()

            val extraShareOptions = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // Built with nullable types because readString and readValue can return null. The
                // later cast does not check the entries.
                val map = HashMap<String?, Any?>(size)
                repeat(size) {
                    val key = parcel.readString()
                    // This class's loader is used to resolve Parcelable or Serializable values
                    // stored in the map.
                    val value = parcel.readValue(BetaFeatures::class.java.classLoader)
                    map[key] = value
                }
                @Suppress("UNCHECKED_CAST")
                (map as HashMap<String, Any>)
            }

            val publishSettings = if (parcel.readInt() == 0) {
                null
            } else {
                PublishSettings.CREATOR.createFromParcel(parcel)
            }
            val musicContent = if (parcel.readInt() == 0) {
                null
            } else {
                MusicContent.CREATOR.createFromParcel(parcel)
            }
            val tikTokShareDirectMessageSettings = if (parcel.readInt() == 0) {
                null
            } else {
                // This type is read through the parcelize-generated creator, unlike its siblings,
                // which use explicit CREATOR objects.
                parcelableCreator<TikTokShareDirectMessageSettings>().createFromParcel(parcel)
            }
            // This mirrors the two-int Boolean encoding used by writeToParcel.
            val isPhotoMode = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val isDmShare = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val landOption = LandOption.valueOf(parcel.readString()!!)
            val appName = parcel.readString()!!
            val contentType = parcel.readInt()
            val shareUrl = parcel.readString()!!
            val entityUri = parcel.readString()!!
            // This is the last field in the stream, matching the final block of writeToParcel.
            val appLinkShareSettings = if (parcel.readInt() == 0) {
                null
            } else {
                AppLinkShareSettings.CREATOR.createFromParcel(parcel)
            }

            return BetaFeatures(
                hashTagList, anchor, shareExtra, extraShareOptions, publishSettings, musicContent,
                tikTokShareDirectMessageSettings, isPhotoMode, isDmShare, landOption, appName,
                contentType, shareUrl, entityUri, appLinkShareSettings
            )
        }

        override fun newArray(size: Int): Array<BetaFeatures?> = arrayOfNulls(size)
    }
}
