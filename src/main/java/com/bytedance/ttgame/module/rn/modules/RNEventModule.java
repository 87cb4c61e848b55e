/*
 * Forwards analytics and monitoring events from JavaScript to BRNManager. trackEvent merges the
 * caller's parameters over two fixed fields and passes the result to sendLog as a JSON object.
 * monitorEvent turns three optional maps into JSON objects and passes them to reportMonitor. Both
 * resolve the promise with true when the call returns normally and reject with code "-1" when an
 * exception is thrown inside their try block.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.bytedance.react.framework.core.BRNManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class RNEventModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RNEventModule";
    private static final String MODULE_NAME = "RNEventModule";

    public RNEventModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void trackEvent(String action, ReadableMap call, Promise promise) {
        // A null parameter map is rejected before anything is logged or sent.
        if (call == null) {
            promise.reject("-1", "params is null");
            return;
        }
        try {
            Map map = new HashMap<>();
            // The fixed fields go in first and the caller's map is merged after them. So a caller
            // that sends its own "sGumiho" or "Environment" key replaces the default, for example
            // {Environment: "test"} is sent as "test".
            map.put("sGumiho", "1");
            map.put("Environment", BRNManager.newInstance().isSanbox() ? "sandbox" : "online");
            map.putAll(call.toHashMap());
            JSONObject obj = new JSONObject(map);
            BRNManager.newInstance().sendLog(action, obj);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", "trackEvent fail");
        }
    }

    @ReactMethod
    public void monitorEvent(String action,
                             ReadableMap data,
                             ReadableMap metrics,
                             ReadableMap types,
                             Promise promise) {
        // A null map becomes an empty JSON object, so reportMonitor always gets three non-null
        // objects.
        JSONObject dataJsonObject = (data != null) ? new JSONObject(data.toHashMap()) : new JSONObject();
        JSONObject metricsJsonObject = (metrics != null) ? new JSONObject(metrics.toHashMap()) : new JSONObject();
        JSONObject typesJsonObject = (types != null) ? new JSONObject(types.toHashMap()) : new JSONObject();

        try {
            BRNManager.newInstance().reportMonitor(action,
                    dataJsonObject,
                    metricsJsonObject,
                    typesJsonObject);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", "monitorEvent fail");
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
