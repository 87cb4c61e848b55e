package com.talnero.sdkshare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This app as the share service describes it: package, share SDK version and app version.
 */
public class ShareAppInfo implements Parcelable {
    private final String packageName;
    private final String sdkVersionName;
    private final long sdkVersionCode;
    private final String versionName;
    private final int versionCode;

    public ShareAppInfo(String packageName, String sdkVersionName, long sdkVersionCode, String versionName, int versionCode) {
        this.packageName = packageName;
        this.sdkVersionName = sdkVersionName;
        this.sdkVersionCode = sdkVersionCode;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(sdkVersionName);
        dest.writeLong(sdkVersionCode);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareAppInfo> CREATOR = new Creator<ShareAppInfo>() {
        @Override
        public ShareAppInfo createFromParcel(Parcel in) {
            return new ShareAppInfo(in.readString(), in.readString(), in.readLong(), in.readString(), in.readInt());
        }

        @Override
        public ShareAppInfo[] newArray(int size) {
            return new ShareAppInfo[size];
        }
    };
}
