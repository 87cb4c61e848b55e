package com.bytedance.react.framework.core;

import com.facebook.react.bridge.JSExceptionHandler;

import java.util.HashMap;

/**
 * Catches the JS and native-module exceptions of one ReactInstanceManager. The first exception is
 * kept (mHashHappend, mException) for a page that attaches later; an attached page hears each one.
 */
public class BRNExceptionHandler implements JSExceptionHandler {
    public volatile boolean mHashHappend;
    public volatile Exception mException;
    private final HashMap<String, String> mInfo;
    private BRNExceptionLisener mListener;

    public BRNExceptionHandler(HashMap<String, String> info) {
        mInfo = info == null ? new HashMap<String, String>() : info;
    }

    public void updateVersionCode(String version, String module) {
        mInfo.put("moduleVersion", version);
        mInfo.put("moduleName", module);
    }

    public void setBRNExceptionLisener(BRNExceptionLisener listener) {
        mListener = listener;
    }

    public void clearStatus() {
        mHashHappend = false;
        mException = null;
        mListener = null;
    }

    @Override
    public void handleException(Exception e) {
        mHashHappend = true;
        mException = e;
        BRNManager.newInstance().postReactException(e, new HashMap<>(mInfo));
        BRNExceptionLisener listener = mListener;
        if (listener != null) {
            listener.onExcepton(e);
        }
    }
}
