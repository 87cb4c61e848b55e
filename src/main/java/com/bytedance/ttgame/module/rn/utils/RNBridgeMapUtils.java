package com.bytedance.ttgame.module.rn.utils;

import com.facebook.react.bridge.ReadableMap;

public class RNBridgeMapUtils {
    /** The key's string, null when the map lacks it or holds null there. */
    public static String getString(ReadableMap map, String key) {
        return map != null && map.hasKey(key) && !map.isNull(key) ? map.getString(key) : null;
    }
}
