package com.bytedance.ttgame.framework.gbridge.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Java objects to JSON values (JSONObject, JSONArray, ...) that go into a message as they are.
 */
public class JsonMapper {
    public static Object toJson(Object value) {
        try {
            return new JSONTokener(new Gson().toJson(value)).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }
}
