package com.bytedance.ttgame.rn.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text or objects to plain Java maps: nested objects become HashMaps, arrays ArrayLists,
 * JSON null is left out.
 */
public class JSONUtil {
    public static HashMap parseJSONstr2Map(String jsonStr) {
        try {
            return parseJSON2Map(new JSONObject(jsonStr));
        } catch (JSONException e) {
            return new HashMap();
        }
    }

    public static HashMap parseJSON2Map(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!json.isNull(key)) {
                map.put(key, toJava(json.opt(key)));
            }
        }
        return map;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return parseJSON2Map((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : toJava(array.opt(i)));
            }
            return list;
        }
        return value;
    }
}
