// Stand-in for the maker's analytics SDK (AppLog's TeaAgent, not served). init keeps the config;
// device registration, which the real SDK does with the maker's servers, is stood in for by ids
// made on this device once and kept in the preferences "applog_stats" (as a re-registration would
// return them), after which the DeviceRegisterManager listeners are told on a background thread.
// Activity resumes are counted; no event is sent.
package com.ss.android.common.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.deviceregister.DeviceRegisterManager;

import java.util.Random;

public class TeaAgent {
    private static volatile TeaConfig sConfig;
    private static volatile String sDeviceId;
    private static volatile String sInstallId;
    private static volatile int sResumed;

    public static void init(TeaConfig config) {
        sConfig = config;
        SharedPreferences sp = config.context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        Random random = new Random();
        String did = sp.getString("device_id", null);
        String iid = sp.getString("install_id", null);
        if (did == null || iid == null) {
            did = String.valueOf(1_000_000_000_000L + (random.nextLong() & 0xFFFFFFFFFFL));
            iid = String.valueOf(1_000_000_000_000L + (random.nextLong() & 0xFFFFFFFFFFL));
            sp.edit().putString("device_id", did).putString("install_id", iid).apply();
        }
        final String deviceId = did;
        final String installId = iid;
        new Thread(() -> {
            sDeviceId = deviceId;
            sInstallId = installId;
            DeviceRegisterManager.notifyChanged(deviceId, installId);
        }, "TeaAgent-register").start();
    }

    public static String getServerDeviceId() {
        return sDeviceId;
    }

    public static String getInstallId() {
        return sInstallId;
    }

    public static void onActivityCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
        sResumed++;
    }

    public static void onPause(Activity activity) {
    }
}
