package com.bytedance.react.framework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.zalrolio.internal.BundleInfoLoader;
import app.zalrolio.internal.ReactLibLoader;
import com.bytedance.gumiho.bridge.DataUtil;
import com.bytedance.ttgame.rn.utils.JSONUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the RN container: RN support, bundle info, JSON and Bundle conversions, the answers
 * native modules give JS.
 */
public class RNUtil {

    public static boolean isSupportRN() {
        return ReactLibLoader.isReactSupported();
    }

    /**
     * The module's bundle.json as a map with "fromWhere": 1 for a downloaded copy, 2 for the
     * copy in assets; null when neither exists.
     */
    public static HashMap<String, Object> getBundleInfo(Context context, String module) {
        if (context == null || TextUtils.isEmpty(module)) {
            return null;
        }
        HashMap<String, Object> info = BundleInfoLoader.loadBundleMap(context, module, RNConfig.MODE_DATA);
        int fromWhere = RNConfig.MODE_DATA;
        if (info == null) {
            info = BundleInfoLoader.loadBundleMap(context, module, RNConfig.MODE_ASSET);
            fromWhere = RNConfig.MODE_ASSET;
        }
        if (info != null) {
            info.put("fromWhere", fromWhere);
        }
        return info;
    }

    /** A JSON object as Bundle extras; null when the text is no JSON object. */
    public static Bundle convertJsonToBundle(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Bundle bundle = new Bundle();
            putParamsToBundle(bundle, JSONUtil.parseJSON2Map(new JSONObject(json)));
            return bundle;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void putParamsToBundle(Bundle bundle, Map<String, ? extends Object> params) {
        for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double || value instanceof Float) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Map) {
                Bundle inner = new Bundle();
                putParamsToBundle(inner, (Map<String, Object>) value);
                bundle.putBundle(key, inner);
            } else if (value instanceof List) {
                bundle.putString(key, new Gson().toJson(value));
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
    }

    public static Map<String, Object> jsonToMap(String json) {
        return JSONUtil.parseJSONstr2Map(json);
    }

    public static Map<String, String> decodeFromJson(String json) {
        return DataUtil.decodeFromJson(json);
    }

    /** The answer a native module gives JS on failure. */
    public static String getErrorRsp() {
        return getErrorRsp("error");
    }

    public static String getErrorRsp(String message) {
        HashMap<String, Object> rsp = new HashMap<>();
        rsp.put("code", -1);
        rsp.put("message", message);
        return new Gson().toJson(rsp);
    }

    public static String getSuccessRsp() {
        return getSuccessRsp(null);
    }

    /** The answer a native module gives JS on success, with its data. */
    public static String getSuccessRsp(Object data) {
        HashMap<String, Object> rsp = new HashMap<>();
        rsp.put("code", 0);
        rsp.put("message", "success");
        rsp.put("data", data);
        return new Gson().toJson(rsp);
    }

    /** Whether the module's bundle is downloaded or in assets. */
    public static boolean jsFileExits(String module) {
        return getBundleInfo(com.bytedance.react.framework.core.BRNManager.newInstance().getAppContext(), module) != null;
    }

    /** Copies an asset file into the folder; false when the asset is missing or the copy fails. */
    public static boolean copyFileFromAssets(Context context, String assetName, String targetDir) {
        if (context == null || TextUtils.isEmpty(targetDir)) {
            return false;
        }
        File dir = new File(targetDir);
        dir.mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(dir, assetName))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
