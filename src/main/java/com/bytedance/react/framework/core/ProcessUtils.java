/*
 * Answers questions about the running process: whether the platform level allows a separate
 * process, what the current process is called, and whether its name carries the dedicated suffix.
 * It also supplies IndependentProcessExtendAPI, a callback set that returns the given context and
 * otherwise empty, zero or false values.
 */
package com.bytedance.react.framework.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.react.framework.model.ShareEventCallback;
import com.bytedance.ttgame.module.rn.ExtendCallbackImp;
import com.bytedance.ttgame.module.rn.RNBaseServiceModule;

import java.util.Map;

import org.json.JSONObject;

public class ProcessUtils {
    public static boolean supportIndependentProcess() {
        // API level 21 is the threshold; lower levels report no support.
        return Build.VERSION.SDK_INT>=21;
    }

    public static void initForIndependentProcess() {
        RNBaseServiceModule.getInstance().subProcInit();
    }

    public static boolean isIndependentProcess() {
        Context appContext = BRNManager.newInstance().getAppContext();
        // Without an application context the process cannot be looked up, so the answer is false.
        if(appContext==null)return false;
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans running processes for this pid. The loop does not stop at a match, so the last
        // match wins. With no match the name stays empty and the check below fails.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        // A name like pkg:gumiho matches; the main process, whose name lacks this colon suffix,
        // does not.
        return processName.endsWith(":gumiho");
    }

    public static String getCurrentProcName() {
        Context appContext = BRNManager.newInstance().getAppContext();
        if(appContext==null)return "";
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Same lookup as isIndependentProcess, but it stops at the first match. Returns an empty
        // string when there is no context or no match.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

    public static class IndependentProcessExtendAPI extends ExtendCallbackImp {
        /**
         * Kept for the object's lifetime and returned by both context getters.
         */
        private final Context app;

        public IndependentProcessExtendAPI(Context app) {
            this.app = app;
        }

        /**
         * Logs are dropped silently.
         */
        @Override
        public void sendLog(String scene, JSONObject params) {
            // do nothing
        }

        /**
         * cb is never called, so no share result is produced through this object.
         */
        @Override
        public void onShareStart(Map<String, Object> param, ShareEventCallback cb) {
            // do nothing
        }

        @Override
        public Context getApplicatonContext() {
            return app;
        }

        @Override
        public Context getAppContext() {
            return app;
        }

        /**
         * Returns a new empty Bundle on each call, never null.
         */
        @Override
        public Bundle getCommonRiskInfo() {
            return new Bundle();
        }

        @Override
        public String getGumihoCustom() {
            return "";
        }

        /**
         * Together with the methods below, this reports a logged-out state: empty token, app ID,
         * language, country, device ID and device level, region 0 and emulator flag 0.
         */
        @Override
        public String getAccessToken() {
            return "";
        }

        @Override
        public boolean isLogin() {
            return false;
        }

        @Override
        public String getAppID() {
            return "";
        }

        @Override
        public String getAppLanguage() {
            return "";
        }

        @Override
        public int getServerRegion() {
            return 0;
        }

        @Override
        public String getRegisterCountry() {
            return "";
        }

        @Override
        public String getServerDeviceId() {
            return "";
        }

        @Override
        public int isEmulator() {
            return 0;
        }

        @Override
        public String getDeviceLevel() {
            return "";
        }
    }
}
