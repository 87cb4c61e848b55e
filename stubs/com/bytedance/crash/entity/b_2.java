// Stand-in for the maker's crash SDK (Npth, not served): one crash report, a JSON object with its filter and custom fields.
package com.bytedance.crash.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private final JSONObject json = new JSONObject();

    public static b_2 wrapGame(Context context, String name, String reason, String stack) {
        b_2 entity = new b_2();
        entity.put("crash_type", "game");
        entity.put("name", name);
        entity.put("reason", reason);
        entity.put("data", stack);
        entity.put("package", context == null ? null : context.getPackageName());
        entity.put("crash_time", System.currentTimeMillis());
        return entity;
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void putIn(String section, String key, String value) {
        try {
            JSONObject object = json.optJSONObject(section);
            if (object == null) {
                object = new JSONObject();
                json.put(section, object);
            }
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void addFilter(String key, String value) {
        putIn("filters", key, value);
    }

    public void addCustom(String key, String value) {
        putIn("custom", key, value);
    }

    public JSONObject getJson() {
        return json;
    }
}
