package com.weltara.sdk.gsdk.base;

/**
 * Callback that receives a single result of type T through onResult.
 */
public interface IGSDKCallback<T> {
    void onResult(T result);
}
