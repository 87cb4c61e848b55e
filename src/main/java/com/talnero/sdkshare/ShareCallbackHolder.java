/*
 * Keeps one process-wide ShareCallback that the provider asks for extra share paths; getCallback
 * never returns null, falling back to an implementation that overrides nothing.
 */
package com.talnero.sdkshare;

public class ShareCallbackHolder {

    /**
     * 持有 上层的CallBack回调
     */
    private static ShareCallback sCallback;

    private static final ShareCallback FAKE_CALLBACK = new ShareCallback() {};

    public static void setCallback(ShareCallback sCallback) {
        ShareCallbackHolder.sCallback = sCallback;
    }

    public static ShareCallback getCallback() {
        ShareCallback callback = sCallback;
        return callback == null ? FAKE_CALLBACK : callback;
    }
}
