// Stand-in for the maker's SDK monitor (not served): keeps each SDK's config and report URLs,
// header and common params source, as initMonitor is given them. It sends nothing.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKMonitorUtils {
    private static final Map<String, List<String>> sConfigUrls = new HashMap<>();
    private static final Map<String, List<String>> sReportUrls = new HashMap<>();
    private static final Map<String, JSONObject> sHeaders = new HashMap<>();
    private static final Map<String, SDKMonitor.c_2> sParams = new HashMap<>();

    public static synchronized void setConfigUrl(String sdkId, List<String> urls) {
        sConfigUrls.put(sdkId, urls);
    }

    public static synchronized void setDefaultReportUrl(String sdkId, List<String> urls) {
        sReportUrls.put(sdkId, urls);
    }

    public static synchronized void initMonitor(Context context, String sdkId, JSONObject header, SDKMonitor.c_2 params) {
        sHeaders.put(sdkId, header);
        sParams.put(sdkId, params);
        Log.d("SDKMonitor", "initMonitor " + sdkId + ", header: " + header + ", params: " + params.getCommonParams());
    }
}
