/*
 * Fills empty string values in a JSON params object with current session values from BRNManager or
 * fixed platform strings. replaceParams parses the JSON with Gson, replaceMap walks the resulting
 * map and any nested maps, and the map is serialized back. Any failure returns the input text
 * unchanged. The key table is built once, but each supplier runs only when a matching blank value
 * is found, so it reflects BRNManager's state at that moment.
 */
package com.bytedance.ttgame.module.rn.utils;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.core.BRNManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc: prefetch.url's params replace
 */
public class PreFetchParamsReplace {
    private static final String TAG = "gumiho_prefetch";

    interface GetParamValueAction {
        String getValue();
    }

    /**
     * Keys are matched against JSON object keys at any nesting depth; values are suppliers, so
     * nothing is read from BRNManager until a blank match is found.
     */
    private static final Map<String, GetParamValueAction> replaceMap = new HashMap<>();

    static {
        replaceMap.put("access_token", () -> BRNManager.newInstance().getAccessToken());
        replaceMap.put("server_id", () -> BRNManager.newInstance().getServerId());
        replaceMap.put("role_id", () -> BRNManager.newInstance().getRoleId());
        replaceMap.put("role_name", () -> BRNManager.newInstance().getRoleName());
        replaceMap.put("did", () -> BRNManager.newInstance().getServerDeviceId());
        replaceMap.put("platform", () -> "android");
        replaceMap.put("language", () -> BRNManager.newInstance().getAppLanguage());
        replaceMap.put("from_source", () -> "rn-android");
    }

    private static Gson gson = new Gson();

    public static String replaceParams(String params) {
        if (TextUtils.isEmpty(params)) {
            return params;
        }
        try {
            // Nested JSON objects come back as Map instances, which replaceMap recurses into; JSON
            // arrays are not Maps and are left as they are.
            Map<String, Object> paramsMap = gson.fromJson(params,
                    HashMap.class);
            paramsMap = replaceMap(paramsMap);
            return gson.toJson(paramsMap);
        } catch (Throwable e) {
            Log.e(TAG, "Fail to replace prefetch params: " + params);
            e.printStackTrace();
            return params;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> replaceMap(Map<String, Object> paramsMap) {
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if ((value instanceof String)
                    && replaceMap.containsKey(key)
                    && TextUtils.isEmpty((String) value)) {
                // Replaces only keys that are in the table and whose value is an empty string; for
                // example {"role_id":""} gets the current role id while {"role_id":"7"} stays.
                // setValue does not change the map's structure, so it is allowed during iteration.
                entry.setValue(replaceMap.get(key).getValue());
            } else if (value instanceof Map) {
                replaceMap((Map<String, Object>) value);
            }
        }
        return paramsMap;
    }

}
