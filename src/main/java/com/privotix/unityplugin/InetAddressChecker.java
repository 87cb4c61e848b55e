package com.privotix.unityplugin;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks whether a URL answers within a time limit. The answer goes to the callback once, on a
 * worker thread: true when the server replied with any HTTP status in time, false otherwise.
 */
public class InetAddressChecker {
    private static final String TAG = "InetAddressChecker";

    public interface InetAddressCheckerCallback {
        void onNotify(boolean reachable);
    }

    private final Activity mActivity;
    private final String mUrl;
    private final int mTimeoutMs;
    private InetAddressCheckerCallback mCallback;

    public InetAddressChecker(Activity activity, String url, int timeoutMs) {
        mActivity = activity;
        mUrl = url;
        mTimeoutMs = timeoutMs;
    }

    public void SetJavaCallback(InetAddressCheckerCallback callback) {
        mCallback = callback;
    }

    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    connection.setConnectTimeout(mTimeoutMs);
                    connection.setReadTimeout(mTimeoutMs);
                    connection.setRequestMethod("HEAD");
                    reachable = connection.getResponseCode() > 0;
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Utile.LogWarn(TAG, "check, " + mUrl + ", Throwable: " + t.toString());
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
                if (Utile.isDebug())
                    Utile.LogDebug(TAG, "check, " + mUrl + " reachable: " + reachable);
                if (mCallback != null)
                    mCallback.onNotify(reachable);
            }
        }, TAG).start();
    }
}
