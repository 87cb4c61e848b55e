/*
 * Lists what the host app must supply: app and device identity, a download setting string, server
 * region and an Android Context. reportEvent falls back to EventUtil.reportEvent unless
 * overridden.
 */
package com.bytedance.hades.downloader.api;

import android.content.Context;

import com.bytedance.hades.downloader.impl.util.EventUtil;

import org.json.JSONObject;

public interface DownloaderDepend {
    String getAppId();
    String getAppChannel();
    String getDeviceId();
    String getDownloadSetting();
    int getServerRegion();
    Context getContext();
    default void reportEvent(final String eventName, final JSONObject jsonObject) {
        EventUtil.reportEvent(eventName, jsonObject);
    }
}
