/*
 * Lets JavaScript make HTTP requests through RNHttpRequestUtil. sendRequest flattens the optional
 * query and header maps into string-to-string maps and also passes the whole query as JSON text.
 * It then settles the promise later through the listener's callbacks. The start is logged with a
 * summary of the request, and either the end or an error is logged with the same summary once the
 * request finishes.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.bytedance.react.framework.modules.BridgeLogUtil;
import com.bytedance.ttgame.module.rn.utils.RNHttpRequestUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class RNHttpRequestModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RNHttpRequestModule";
    private static final String MODULE_NAME = "RNHttpRequestModule";

    public RNHttpRequestModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void sendRequest(String url, String method,
                            ReadableMap query,
                            ReadableMap header,
                            int isJson,
                            final Promise promise) {
        // A summary of every argument, built from the maps' toString output. It is kept as the log
        // detail for begin, end and error so the three entries match.
        String request = "url:" + url + "&type:" + method + "&data:" + query + "&header:" + header + "&isJson:" + isJson;
        BridgeLogUtil.reportBegin(getName() + "-getRequest", request);
        Map<String, String> data = null;
        JSONObject jsonObject = null;
        // With no query, data stays null and the JSON body passed on below is the empty string.
        if (query != null) {
            data = new HashMap<>();
            jsonObject = new JSONObject(query.toHashMap());
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                try {
                    // Each value is stored as its string form. A nested map, wrapped as a
                    // JSONObject by the JSONObject constructor, becomes JSON text.
                    data.put(next, jsonObject.get(next).toString());
                } catch (JSONException e) {
                    continue;
                }
            }
        }
        Map<String, String> headers = null;
        if (header != null) {
            headers = new HashMap<>();
            JSONObject headerJson = new JSONObject(header.toHashMap());
            Iterator<String> iterator = headerJson.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                try {
                    headers.put(next, headerJson.get(next).toString());
                } catch (JSONException e) {
                    continue;
                }
            }
        }
        // isJson is passed to RNHttpRequestUtil unchanged, and the query goes both as the string
        // map and as JSON text; which one is used is left to RNHttpRequestUtil.
        RNHttpRequestUtil.sendRequest(url, method, data, headers, jsonObject == null ? "" : jsonObject.toString(), isJson,
                new RNHttpRequestUtil.HttpRequestListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // Resolves with whatever object RNHttpRequestUtil reports, unchanged.
                        promise.resolve(data);
                        BridgeLogUtil.reportEnd(getName() + "-getRequest", request);
                    }

                    @Override
                    public void onFail(String msg) {
                        // A failure message is rejected with code "-1", while an exception below
                        // uses "-2", so JavaScript can tell the two apart.
                        promise.reject("-1", msg);
                        BridgeLogUtil.reportError(getName() + "-getRequest", request, msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        promise.reject("-2", e);
                        // A null exception is logged with an empty message so that getMessage is
                        // not called on null.
                        BridgeLogUtil.reportError(getName() + "-getRequest", request, e == null ? "" : e.getMessage());
                    }
                });

    }
}
