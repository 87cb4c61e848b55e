/*
 * Delivers one named event and its value to a pre-download callback as a Runnable, so whatever
 * runs it performs the delivery.
 */
package com.privotix.unityplugin.res;

import android.content.pm.IPreDownloadCallback;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;

public class MessageAM implements Runnable {

    private static final String TAG = "MLBB_ResMessageAM";

    protected ResContext mResContext;
    protected IPreDownloadCallback mCallback;
    protected boolean mDebug;
    protected String mEventName;
    protected String mEventValue;

    public MessageAM(ResContext resContext, IPreDownloadCallback callback, String eventName, String eventValue) {
        mResContext = resContext;
        mCallback = callback;
        mDebug = AppInfo.isDebugMode();
        mEventName = eventName;
        mEventValue = eventValue;
    }

    @Override
    public void run() {
        // Any Throwable from the callback, including a remote failure, is caught here and does not
        // propagate out of run.
        try {
            mCallback.onEvent(mEventName, mEventValue);
        } catch (Throwable e) {
            if (mDebug)
                Log.e(TAG, "onEvent, Exception:" + e);
        }
    }
}
