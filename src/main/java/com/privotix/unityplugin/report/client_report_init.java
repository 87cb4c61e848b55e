package com.privotix.unityplugin.report;

import android.os.SystemClock;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.SDKCommonReport;

import java.util.EnumMap;
import java.util.Map;

/**
 * The "client_report_init" report: how long each timed step of the native-login start took.
 */
public class client_report_init {
    private static final String TAG = "client_report_init";

    private static final Map<NLNodeTypeJ, Long> sStartTimes = new EnumMap<>(NLNodeTypeJ.class);

    /** Marks the start of a step; a later start of the same step replaces it. */
    public static synchronized void analysisStart(NLNodeTypeJ node) {
        sStartTimes.put(node, SystemClock.elapsedRealtime());
    }

    /**
     * Sends "appUUID|step|duration ms" through SDKCommonReport for a step that was started. Never
     * throws.
     */
    public static synchronized void analysisEnd(NLNodeTypeJ node) {
        try {
            Long start = sStartTimes.remove(node);
            if (start == null) {
                Log.w(TAG, "analysisEnd, not started: " + node);
                return;
            }
            long duration = SystemClock.elapsedRealtime() - start;
            String content = AppInfo.getAppUUID(null) + "|" + node.name() + "|" + duration;
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "analysisEnd, " + content);
            }
            // The same basic info as the launch log: version code, client version, 0.
            String basicInfo = AppInfo.getAPKVersionCode() + "|" + AppInfo.getClientVersion() + "|0";
            SDKCommonReport.SendReport(basicInfo, TAG, content);
        } catch (Throwable t) {
            Log.e(TAG, "analysisEnd, " + node + ", Throwable: " + t.toString());
        }
    }
}
