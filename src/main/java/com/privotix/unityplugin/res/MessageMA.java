/*
 * Base for messages that each make one native call on a shared ResContext. run wraps the
 * subclass's callNative with start and end logging, timing in milliseconds, and a catch-all so a
 * native failure does not escape run.
 */
package com.privotix.unityplugin.res;

import android.util.Log;

import com.privotix.unityplugin.AppInfo;

/**
 * 调用native方法
 */
public abstract class MessageMA implements Runnable {

    protected ResContext mResContext;
    protected boolean mDebug;
    protected final String mNativeMethodName;

    public MessageMA(ResContext resContext, String nativeMethodName) {
        mResContext = resContext;
        // mDebug is fixed at construction and gates the logging in run, while logD and logE
        // recheck debug mode on every call.
        mDebug = AppInfo.isDebugMode();
        mNativeMethodName = nativeMethodName;
    }

    @Override
    public void run() {
        long st = System.currentTimeMillis();
        if (mDebug)
            logD(String.format("%s, call start", mNativeMethodName));

        try {
            callNative();
        } catch (Throwable e) {
            if (mDebug)
                logE("callNative, Exception:" + e);
        }

        if (mDebug) {
            int cost = (int) (System.currentTimeMillis() - st);
            logD(String.format("%s, call end. cost:%d", mNativeMethodName, cost));
        }
    }

    protected abstract void callNative();

    protected void logD(String msg) {
        if (AppInfo.isDebugMode())
            Log.d("MLBB_Res" + getClass().getSimpleName(), msg);
    }

    protected void logE(String msg) {
        if (AppInfo.isDebugMode())
            Log.d("MLBB_Res" + getClass().getSimpleName(), msg);
    }
}
