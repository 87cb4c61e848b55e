// Stand-in for the TikTok OpenSDK's anchor (a link shown on the post), which the first commit's
// BetaFeatures carries: business type, title, content and source type.
package com.tiktok.open.sdk.share.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Anchor implements Parcelable {
    private final int anchorBusinessType;
    private final String anchorTitle;
    private final String anchorContent;
    private final String sourceType;

    public Anchor(int anchorBusinessType, String anchorTitle, String anchorContent, String sourceType) {
        this.anchorBusinessType = anchorBusinessType;
        this.anchorTitle = anchorTitle;
        this.anchorContent = anchorContent;
        this.sourceType = sourceType;
    }

    public int getAnchorBusinessType() {
        return anchorBusinessType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("anchor_business_type", anchorBusinessType);
        bundle.putString("anchor_title", anchorTitle);
        bundle.putString("anchor_content", anchorContent);
        bundle.putString("anchor_source_type", sourceType);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(anchorBusinessType);
        dest.writeString(anchorTitle);
        dest.writeString(anchorContent);
        dest.writeString(sourceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Anchor> CREATOR = new Creator<Anchor>() {
        @Override
        public Anchor createFromParcel(Parcel in) {
            return new Anchor(in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Anchor[] newArray(int size) {
            return new Anchor[size];
        }
    };
}
