package com.bytedance.react.framework.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stage logs of the container's jobs (open url, gecko request, ...): logged, and sent to the
 * host's log channel.
 */
public class RNLogUtil {
    public static void reportLog(String scene, String stage) {
        reportLog(scene, stage, "");
    }

    public static void reportLog(String scene, String stage, String msg) {
        BRNLogger.d("gumiho_" + scene, stage + " " + msg);
        JSONObject json = new JSONObject();
        try {
            json.put("stage", stage);
            json.put("msg", msg);
        } catch (JSONException ignored) {
        }
        BRNManager.newInstance().sendLog(scene, json);
    }
}
