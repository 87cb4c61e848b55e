package com.bytedance.hades.downloader.impl.util;

import android.util.Log;

import org.json.JSONObject;

public class EventUtil {
    private static final String TAG = "Hades-Event";

    /**
     * Default event sink of DownloaderDepend: writes the event to the log.
     */
    public static void reportEvent(String eventName, JSONObject params) {
        Log.i(TAG, eventName + " " + params);
    }
}
