package com.privotix.unityplugin.report;

import android.app.Activity;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.SDKCommonReport;

/**
 * The "client_loginv2_data" report: one record for each mini step of the engine start.
 */
public class client_loginv2_data {
    private static final String TAG = "client_loginv2_data";

    /**
     * Sends "appUUID|stepName|stepCode|ms since process start" through SDKCommonReport. Never
     * throws, because callers report from their own error paths.
     */
    public static void ReportMiniStepForUnityEngine(Activity activity, String stepName, int stepCode) {
        try {
            long elapsed = System.currentTimeMillis() - AppInfo.mCurrentStartTime;
            String content = AppInfo.getAppUUID(activity) + "|" + stepName + "|" + stepCode + "|" + elapsed;
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "ReportMiniStepForUnityEngine, " + content);
            }
            // The same basic info as the launch log: version code, client version, 0.
            String basicInfo = AppInfo.getAPKVersionCode() + "|" + AppInfo.getClientVersion() + "|0";
            SDKCommonReport.SendReport(basicInfo, TAG, content);
        } catch (Throwable t) {
            Log.e(TAG, "ReportMiniStepForUnityEngine, " + stepName + ", Throwable: " + t.toString());
        }
    }
}
