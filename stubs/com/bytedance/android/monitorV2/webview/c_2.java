package com.bytedance.android.monitorV2.webview;

import org.json.JSONObject;

/**
 * Stand-in (hybrid monitor SDK): told of each WebView event the monitor records.
 */
public interface c_2 {
    void a(String name, int status, JSONObject category, JSONObject extra);
}
