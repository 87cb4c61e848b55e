/*
 * Runnable that delivers one event name and value to a client callback. sendAppEvent queues it on
 * the context's executor, so events arrive in order and off the caller's thread. Any Throwable
 * from the callback is logged and dropped.
 */
package com.privotix.unityplugin.res.download;

import com.privotix.sdk.res.IPreDownloadCallback;
import com.privotix.unityplugin.res.ResContext;
import com.privotix.unityplugin.res.share.Utils;

public class MessageAM implements Runnable {
    private static final String TAG = "MLBB_ResMessageAM";


    protected String mEventName;
    protected String mEventValue;

    protected IPreDownloadCallback mCallback;

    protected ResContext mResContext;

    public MessageAM(ResContext context, IPreDownloadCallback callback, String name, String value) {


        mResContext = context;

        mCallback = callback;

        mEventName = name;
        mEventValue = value;
    }


    @Override
    public void run() {
        try {
            mCallback.onEvent(mEventName, mEventValue);
        } catch (Throwable t) {
            Utils.logE(TAG, "onEvent, Exception:" + t);
        }
    }
}
