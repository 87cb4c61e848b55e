package com.bytedance.android.monitorV2.base;

import org.json.JSONObject;

/**
 * Stand-in (hybrid monitor SDK): receives each report before it would be uploaded.
 */
public interface i {
    void a(String serviceName, String category, String metric, JSONObject extra);
}
