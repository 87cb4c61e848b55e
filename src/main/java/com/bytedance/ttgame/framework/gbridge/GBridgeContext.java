package com.bytedance.ttgame.framework.gbridge;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One engine call: its answer goes back to the engine with the call's name and callbackId.
 */
public class GBridgeContext {
    private final String mTunnel;
    private final String mCallName;
    private final Object mCallbackId;
    volatile JSONObject result;

    GBridgeContext(String tunnel, String callName, Object callbackId) {
        mTunnel = tunnel;
        mCallName = callName;
        mCallbackId = callbackId;
    }

    public void callBackResult(Map<String, Object> result) {
        callBackResult(new JSONObject(result));
    }

    public void callBackResult(JSONObject result) {
        this.result = result;
        JSONObject answer = new JSONObject();
        try {
            answer.put("callName", mCallName);
            answer.put("callbackId", mCallbackId == null ? JSONObject.NULL : mCallbackId);
            answer.put("data", result);
        } catch (JSONException ignored) {
        }
        GBridgeManager.send(mTunnel, answer);
    }
}
