/*
 * Forwards a monitoring event to the downloader singleton, passing the JSON payload as its string
 * form.
 */
package com.bytedance.hades.downloader.impl.monitor;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

import org.json.JSONObject;

public class DownloadMonitor {

    public static void onEvent(String eventName, JSONObject jsObj) {
        DownloaderImpl.getInstance().onEvent(eventName, jsObj.toString());
    }
}
