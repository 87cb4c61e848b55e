/*
 * Configures an SDK monitor once per process under a fixed SDK ID. init builds a JSON header from
 * device, app and build fields plus any caller user data. It then registers the config and report
 * endpoints chosen by region, and starts the monitor with fixed common parameters and a null
 * session ID.
 */
package com.bytedance.ttgame.module.crash;

import android.content.Context;
import android.util.Log;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SdkMonitorInitHelper {
    private static final String SDK_ID = "2292";

    /**
     * Set by the first init with a non-null context and never reset, so a failed attempt is not
     * retried.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static String getConfigUrl(int region) {
        if (isAmerica(region)) {
            return "https://monitor-us.example/monitor/appmonitor/v2/settings";
        } else {
            return "https://monitor-sg.example/monitor/appmonitor/v2/settings";
        }
    }

    private static String getReportUrl(int region) {
        if (isAmerica(region)) {
            return "https://monitor-us.example/monitor/collect/";
        } else {
            return "https://monitor-sg.example/monitor/collect/";
        }
    }

    static void init(Context context, String deviceId, String appVersion, String channel, String updateVersionCode, String hostAppId, int region, Map<String, String> userData) {
        // A null context short-circuits before compareAndSet, leaving the flag false so a later
        // call can still initialize.
        if (context != null && initialized.compareAndSet(false, true)) {
            try {
                JSONObject header = new JSONObject();
                header.put("device_id", deviceId);
                header.put("channel", channel);
                header.put("host_aid", hostAppId);
                header.put("app_version", appVersion);
                header.put("update_version_code", updateVersionCode);
                header.put("git_sha", "174a8730");
                header.put("git_branch", "release_3.14.1.0");
                header.put("sdkVersion", "3.14.1.0");
                // User data entries are written after the fixed fields, so a duplicate key such as
                // channel replaces the fixed value.
                if (userData != null && userData.size() > 0) {
                    for (String key : userData.keySet()) {
                        header.put(key, userData.get(key));
                    }
                }

                // Both endpoints are registered before initMonitor is called. Region 20 selects
                // the first host in both URL helpers, and any other value selects the second.
                SDKMonitorUtils.setConfigUrl(SDK_ID, Collections.singletonList(getConfigUrl(region)));
                SDKMonitorUtils.setDefaultReportUrl(SDK_ID, Collections.singletonList(getReportUrl(region)));
                SDKMonitorUtils.initMonitor(context, SDK_ID, header, new SDKMonitor.c_2() {
                    @Override
                    public Map<String, String> getCommonParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("gm_region", "oversea");
                        params.put("gm_version", "3.14.1.0");
                        params.put("host_appid", hostAppId);
                        params.put("oversea", "1");
                        params.put("game_sdk_type", "gsdk");
                        return params;
                    }

                    @Override
                    public String getSessionId() {
                        return null;
                    }
                });
                Log.d("CrashService", "init sdk monitor success");
            } catch (Throwable throwable) {
                Log.e("CrashService", "init sdk monitor failed, " + throwable.toString());
            }
        }
    }

    private static boolean isAmerica(int region) {
        return region == 20;
    }
}
