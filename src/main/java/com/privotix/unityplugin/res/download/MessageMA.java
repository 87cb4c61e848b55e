/*
 * Base for messages that each perform one native downloader call on the executor thread. run times
 * callNative and logs its start and its cost in milliseconds, with a tag built from the subclass's
 * simple name. It catches any Throwable, so a failure, including a native method that was never
 * loaded, is logged rather than kept unseen in the Future that submit returns.
 */
package com.privotix.unityplugin.res.download;

import com.privotix.unityplugin.res.share.Utils;

public abstract class MessageMA implements Runnable {


    protected ResContextDownload mResContext;

    protected final String mNativeMethodName;

    public MessageMA(ResContextDownload context, String name) {
        mResContext = context;
        mNativeMethodName = name;
    }


    @Override
    public void run() {

        long nStart = System.currentTimeMillis();

        logD(String.format("%s, call start", mNativeMethodName));

        try {

            callNative();
        } catch (Throwable t) {
            logE("callNative, Exception:" + t);
        }

        int nDelta = (int) (System.currentTimeMillis() - nStart);
        logD(String.format("%s, call end. cost:%d", mNativeMethodName, nDelta));
    }


    protected void logD(String log) {
        Utils.logD("MLBB_Res" + this.getClass().getSimpleName(), log);
    }

    protected void logE(String log) {
        Utils.logE("MLBB_Res" + this.getClass().getSimpleName(), log);
    }

    protected abstract void callNative();
}
