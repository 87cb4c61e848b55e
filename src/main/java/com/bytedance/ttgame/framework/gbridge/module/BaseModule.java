package com.bytedance.ttgame.framework.gbridge.module;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge module: its @GBridgeMethod methods answer the engine on its tunnel.
 */
public interface BaseModule {
    String getBridgeTunnel();

    static void add(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    static void add(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
    }

    static String toJson(Object value) {
        return new Gson().toJson(value);
    }
}
