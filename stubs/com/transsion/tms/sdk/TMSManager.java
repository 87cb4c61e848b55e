// Stand-in for the Transsion TMS SDK (a device's own service). The TMS server admits only apps
// whose auth code (manifest meta-data com.transsion.tms.sdk.AUTH_CODE) passes Transsion's GUID
// check; that check cannot be had here, so this stand-in refuses every app: startTMS reports
// onServerBindFail, nothing connects, and every request answers false, null or 0.
package com.transsion.tms.sdk;

import android.app.Activity;
import android.util.Log;

import com.transsion.tms.sdk.aidl.ITMSCallback;

public class TMSManager {
    private static TMSManager instance;
    private boolean connected;

    public static synchronized TMSManager getTMSManager(Activity activity) {
        if (instance == null) {
            instance = new TMSManager();
        }
        return instance;
    }

    public void startTMS(TMSConnectionListener listener, ITMSCallback callback) {
        Log.e("TMSManager", "auth code refused by the TMS server");
        connected = false;
        listener.onServerBindFail();
    }

    public boolean registerCallBack(ITMSCallback callback) {
        return connected;
    }

    public boolean requestBoost(String boostType, int time, String reason) {
        return connected;
    }

    public boolean requestBindCpu(String bindCpuType, int tid) {
        return connected;
    }

    public boolean requestUnbindCpu(int tid) {
        return connected;
    }

    public boolean cancelAllRequest() {
        return connected;
    }

    public boolean cancelRequest(String cancelType) {
        return connected;
    }

    public boolean requestResource(String reason, int time, boolean sync) {
        return connected;
    }

    public boolean requestRefreshMode(int mode) {
        return connected;
    }

    public boolean switchAppNetWorkAccelerated(boolean open, String pkgName) {
        return connected;
    }

    public boolean isAppNetWorkAccelerated() {
        return connected;
    }

    public boolean isAcceleratedEnabled(String pkgName) {
        return connected;
    }

    public boolean isSupportAccelerate() {
        return connected;
    }

    public void uploadAppInfo(String info) {
    }

    public void appStartCompleted() {
    }

    public String getServerVersion() {
        return null;
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    public void restartTMS() {
    }

    public void stopTMS() {
        connected = false;
    }

    public boolean isLowRamDevice() {
        return false;
    }

    public float getDeviceTemperature(String type) {
        return 0f;
    }

    public boolean isSupportFeatureByType(String type) {
        return connected;
    }

    public void startVibrator(String type, int loop, int amplitude, int delayMs, int repeat) {
    }

    public boolean setMultilinkEnabledByPhone(boolean enable) {
        return connected;
    }
}
