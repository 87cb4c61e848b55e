/*
 * Holds app-link share settings that Gson maps to and from the JSON keys in the annotations, and
 * that Android can pass between components as a Parcel. Each Parcelable class writes its fields in
 * a fixed order in writeToParcel, and its nested Creator reads them back in that same order, so
 * the two must change together. The nested types are written inline in the outer parcel, each
 * behind an int flag so that null survives the round trip.
 */
package com.tiktok.open.sdk.share.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AppLinkShareSettings(

        @SerializedName("appLinkShareEnabled")
        var appLinkShareEnabled: Boolean = false,

        @SerializedName("redirectUri")
        var redirectUri: String? = null,

        @SerializedName("option")
        var linkShareOption: String? = null,

        @SerializedName("link")
        var link: String? = null,

        @SerializedName("backgroundColor")
        var backgroundColor: BackgroundColor? = null,

        @SerializedName("coverImageSize")
        var coverImageSize: Int = 0,

        @SerializedName("coverImageSize")
        var overrideParams: OverrideParameters? = null,

        @SerializedName("requestId")
        var requestId: String? = null,

        @SerializedName("musicMetadata")
        var musicMetadata: String? = null
) : Parcelable {

    class Creator : Parcelable.Creator<AppLinkShareSettings> {
        override fun createFromParcel(source: Parcel): AppLinkShareSettings {
            // Reads in the order writeToParcel writes: enabled flag, three strings, a presence
            // flag then BackgroundColor, the cover size, a presence flag then OverrideParameters,
            // then two strings. Reordering either side shifts every later read.
            return AppLinkShareSettings(
                source.readInt() != 0,
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else BackgroundColor.CREATOR.createFromParcel(source),
                source.readInt(),
                if (source.readInt() == 0) null else OverrideParameters.CREATOR.createFromParcel(source),
                source.readString(),
                source.readString()
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<AppLinkShareSettings?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans travel as ints, and the reader treats any nonzero value as true.
        parcel.writeInt(if (appLinkShareEnabled) 1 else 0)
        parcel.writeString(redirectUri)
        parcel.writeString(linkShareOption)
        parcel.writeString(link)
        // A 0 marker stands for null. A 1 means the nested fields follow directly with no type
        // name written, so the reader must already know which Creator to call.
        if (backgroundColor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            backgroundColor?.writeToParcel(parcel, flags)
        }
        parcel.writeInt(coverImageSize)
        if (overrideParams == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            overrideParams?.writeToParcel(parcel, flags)
        }
        parcel.writeString(requestId)
        parcel.writeString(musicMetadata)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True only when sharing is disabled and redirectUri, option and link are all null or empty.
     * For example, enabled false with link "" counts as unset. Background color, cover size,
     * override parameters, request id and music metadata are not checked.
     */
    fun isUnset(): Boolean {
        return !appLinkShareEnabled && redirectUri.isNullOrEmpty()
                && linkShareOption.isNullOrEmpty() && link.isNullOrEmpty()
    }

    data class BackgroundColor(
        @SerializedName("topColorHex")
        var topColorHex: String? = null,

        @SerializedName("bottomColorHex")
        var bottomColorHex: String? = null
    ) : Parcelable {

        /**
         * Reads the two colour strings back in the order writeToParcel writes them: top first,
         * then bottom.
         */
        class Creator : Parcelable.Creator<BackgroundColor> {
            override fun createFromParcel(source: Parcel): BackgroundColor {
                return BackgroundColor(
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<BackgroundColor?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(topColorHex)
            parcel.writeString(bottomColorHex)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<BackgroundColor> = Creator()
        }
    }

    data class OverrideParameters(
        @SerializedName("useOverrideParams")
        var useOverrideParams: Boolean = false,

        @SerializedName("callerAppName")
        var callerPackageName: String? = null,

        @SerializedName("callerLocalEntry")
        var callerLocalEntry: String? = null,

        @SerializedName("mediaPath")
        var mediaPath: String? = null,

        @SerializedName("backgroundMediaPath")
        var backgroundMediaPath: String? = null,

        @SerializedName("action")
        var action: String? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (useOverrideParams) 1 else 0)
            parcel.writeString(callerPackageName)
            parcel.writeString(callerLocalEntry)
            parcel.writeString(mediaPath)
            parcel.writeString(backgroundMediaPath)
            parcel.writeString(action)
        }

        class Creator : Parcelable.Creator<OverrideParameters> {
            override fun createFromParcel(source: Parcel): OverrideParameters {
                // Mirrors writeToParcel above: one int flag, where nonzero means true, then five
                // strings in declaration order.
                val parameters = OverrideParameters(
                    source.readInt() != 0,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString())

                return parameters
            }

            override fun newArray(size: Int): Array<OverrideParameters?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<OverrideParameters> = Creator()
        }
    }

    companion object {
        /**
         * Android finds this static CREATOR when unparcelling the outer settings. The nested types
         * use their own CREATOR fields.
         */
        @JvmField val CREATOR: Parcelable.Creator<AppLinkShareSettings> = Creator()
    }
}
