package com.bytedance.hades.downloader.impl.notification;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named looper thread with a handler; post/postDelayed run work on it once started.
 */
public class ThreadWithHandler {
    private final HandlerThread mThread;
    private Handler mHandler;

    public ThreadWithHandler(String name) {
        mThread = new HandlerThread(name);
    }

    public synchronized void start() {
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }
}
