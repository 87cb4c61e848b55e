package com.talnero.sdkshare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The peer phone a share app offers; the game only answers whether it matches.
 */
public class Device implements Parcelable {

    public Device() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device();
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
