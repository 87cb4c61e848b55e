package com.privotix.unityplugin;

import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";

    /** Copies an asset to dir/name, creating dir. Returns false when any step fails. */
    public static boolean CopyAsset(AssetManager assetManager, String assetPath, String dir, String name) {
        try {
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                return false;
            }
            try (InputStream in = assetManager.open(assetPath);
                 OutputStream out = new FileOutputStream(new File(folder, name))) {
                byte[] buf = new byte[16384];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "CopyAsset, " + assetPath + ", Throwable: " + e);
            return false;
        }
    }

    /** True when the Build properties are those of an emulator image. */
    public static boolean CheckEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || "vbox86".equals(Build.HARDWARE);
    }

    /** A JSON object as a Map: nested objects become Maps, arrays Lists, JSON null stays null. */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonValue(json.get(key)));
        }
        return map;
    }

    private static Object jsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(jsonValue(array.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
