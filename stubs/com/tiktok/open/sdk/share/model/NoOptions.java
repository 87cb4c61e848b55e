// Stand-in part (see com.tiktok.open.sdk.share.ShareApi): the base of the TikTok OpenSDK's option
// models that the first commit's BetaFeatures carries and nothing in the project sets; they hold no
// options, so their bundle and parcel are empty.
package com.tiktok.open.sdk.share.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.IntFunction;
import java.util.function.Supplier;

abstract class NoOptions implements Parcelable {
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static <T> Creator<T> creator(Supplier<T> make, IntFunction<T[]> array) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return make.get();
            }

            @Override
            public T[] newArray(int size) {
                return array.apply(size);
            }
        };
    }
}
