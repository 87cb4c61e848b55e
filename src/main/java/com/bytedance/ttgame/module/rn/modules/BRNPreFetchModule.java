/*
 * Keeps a process-wide, in-memory cache of response maps for React Native pages, fills it ahead of
 * time from configured prefetch entries, and warms Fresco's memory or disk cache with configured
 * images. JavaScript reads, writes and removes entries through three bridge methods, each of which
 * validates the request map and delegates to a static helper of the same name. The helpers and the
 * prefetch chain build keys the same way, from url, method, extra and usually the current server
 * and role ids from BRNManager, so role-scoped entries are found only while that server and role
 * are active. Prefetching runs one request at a time: each item is removed from the head of the
 * list, and the next starts only once the previous item is skipped or its callback fires.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.text.TextUtils;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNLogger;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.ttgame.module.rn.utils.FrescoUtil;
import com.bytedance.ttgame.module.rn.utils.PreFetchParamsReplace;
import com.bytedance.ttgame.module.rn.utils.RNHttpRequestUtil;
import com.bytedance.ttgame.module.rn.utils.RNMonitorUtil;
import com.bytedance.ttgame.rn.api.BundlePullApi;
import com.bytedance.ttgame.rn.api.IRnApi;
import com.bytedance.ttgame.rn.network.Callback;
import com.bytedance.ttgame.rn.network.GumihoCalls;
import com.bytedance.ttgame.rn.utils.JSONUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Registered with React Native as BDRNPreFetchModule. Its fields are static, so every instance
 * shares one cache.
 */
public class BRNPreFetchModule extends ReactContextBaseJavaModule{
    private static final String TAG = "BRNPreFetchModule";

    /**
     * Shared by the bridge methods, the static helpers and the prefetch callbacks. The
     * synchronizedMap wrapper makes each single get, put and remove atomic, but a containsKey
     * check followed by a later put is not one atomic step. A repeated key replaces the earlier
     * value.
     */
    private static final Map<String, HashMap> mPreloadData = Collections.synchronizedMap(new HashMap<>());

    public BRNPreFetchModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @Override
    @Nonnull
    public String getName() {
        return "BDRNPreFetchModule";
    }

    /**
     * Resolves with the cached map for the request's url, method, extra and priority. It rejects
     * when url or method is missing or empty, or when nothing is cached under the resulting key.
     */
    @ReactMethod
    public void queryOfflineData(ReadableMap rnRequest, Promise promise) {
        BRNLogger.d(TAG, "call native method : queryOfflineData:" + rnRequest);

        if (rnRequest == null) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }
        if (!rnRequest.hasKey("url")||!rnRequest.hasKey("method")) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        String url = rnRequest.getString("url");
        String method = rnRequest.getString("method");

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty("method")) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        // The default "1" makes the lookup role-scoped; JavaScript must pass "0" to reach an entry
        // stored without server and role ids.
        String priority = "1";
        if(rnRequest.hasKey("priority")){
            priority = rnRequest.getString("priority");
        }

        // A missing key and an empty string both normalise to an empty extra, so they address the
        // same entry.
        String extra = rnRequest.hasKey("extra") ? rnRequest.getString("extra") : null;
        if(TextUtils.isEmpty(extra)){
            extra = "";
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        HashMap data = queryOfflineData(url,extra,method,priority);

        // A cache miss rejects with RNUtil's default error response instead of resolving null.
        if(data == null){
            promise.reject(RNUtil.getErrorRsp());
            return;
        }

        // Arguments.makeNativeMap turns the stored HashMap into a bridge map the promise can carry
        // to JavaScript.
        WritableMap result = Arguments.makeNativeMap(data);

        promise.resolve(result);
    }


    /**
     * Returns the stored map, or null on a miss. Empty or null server and role ids from BRNManager
     * contribute nothing to the key.
     */
    public static HashMap queryOfflineData(String url, String extra, String method, String priority){

        String currentServerId = BRNManager.newInstance().getServerId();
        String currentRoleId = BRNManager.newInstance().getRoleId();
        if(TextUtils.isEmpty(currentServerId)){
            currentServerId = "";
        }
        if(TextUtils.isEmpty(currentRoleId)){
            currentRoleId = "";
        }
        // Example: url "u", method "GET", extra "", server "s1", role "r9". Priority "1" gives the
        // key "uGETs1r9", and priority "0" gives "uGET".
        String key = url + method + extra;
        // Any priority other than the exact string "0", including null, appends the server and
        // role ids.
        if (!"0".equals(priority)) {
            key += currentServerId + currentRoleId;
        }

        HashMap data = mPreloadData.get(key);

        return data;
    }

    /**
     * Expects {key: {url, method, priority?, extra?}, data: {...}}. The data map is converted with
     * toHashMap, stored under a key built like queryOfflineData's, and the call then resolves with
     * RNUtil's success response.
     */
    @ReactMethod
    public void saveOfflineData(ReadableMap rnRequest, Promise promise) {
        BRNLogger.i(TAG, "call native method : saveOfflineData:" + rnRequest);

        if (rnRequest == null) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        if (!rnRequest.hasKey("key")) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        if (!rnRequest.hasKey("data")) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        ReadableMap key = rnRequest.getMap("key");
        ReadableMap data = rnRequest.getMap("data");
        // getMap yields null when JavaScript passes null for a present key, so this check is
        // needed on top of hasKey.
        if(key == null || data == null){
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        if (!key.hasKey("url")||!key.hasKey("method")) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        String url = key.getString("url");
        String method = key.getString("method");

        String priority = "1";
        if(key.hasKey("priority")){
            priority = key.getString("priority");
        }

        String extra = "";
        if(key.hasKey("extra")){
            extra = key.getString("extra");
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            promise.reject(RNUtil.getErrorRsp("data is null"));
            return;
        }

        saveOfflineData(url,extra,method,priority,data.toHashMap());
        promise.resolve(RNUtil.getSuccessRsp());
    }
    /**
     * put overwrites any entry under the same key, so saving twice keeps only the latest data. The
     * key uses the server and role ids current at the time of the call.
     */
    public static void saveOfflineData(String url, String extra, String method, String priority, HashMap preloadData){

        String currentServerId = BRNManager.newInstance().getServerId();
        String currentRoleId = BRNManager.newInstance().getRoleId();
        if(TextUtils.isEmpty(currentServerId)){
            currentServerId = "";
        }
        if(TextUtils.isEmpty(currentRoleId)){
            currentRoleId = "";
        }
        String key = url + method + extra;
        if (!"0".equals(priority)) {
            key += currentServerId + currentRoleId;
        }

        mPreloadData.put(key, preloadData);
    }


    /**
     * Removes the entry addressed by url, method, extra and priority. It resolves with success
     * even when nothing was stored under that key.
     */
    @ReactMethod
    public void deleteOfflineData(ReadableMap rnRequest, Promise promise) {
        BRNLogger.i(TAG, "call native method : deleteOfflineData:" + rnRequest);

        if (rnRequest == null) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        if (!rnRequest.hasKey("url")||!rnRequest.hasKey("method")) {
            promise.reject(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }

        String url = rnRequest.getString("url");
        String method = rnRequest.getString("method");

        String priority = "1";
        if(rnRequest.hasKey("priority")){
            priority = rnRequest.getString("priority");
        }

        String currentServerId = BRNManager.newInstance().getServerId();
        String currentRoleId = BRNManager.newInstance().getRoleId();

        if (TextUtils.isEmpty(currentServerId)) {
        }
        if (TextUtils.isEmpty(currentRoleId)) {

        }

        String extra = "";
        if(rnRequest.hasKey("extra")){
            extra = rnRequest.getString("extra");
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            promise.reject(RNUtil.getErrorRsp("data is null"));
            return;
        }

        deleteOfflineData(url,extra,method,priority);
        promise.resolve(RNUtil.getSuccessRsp());
    }

    /**
     * Builds the key exactly as queryOfflineData does; remove on an absent key leaves the map
     * unchanged.
     */
    public static void deleteOfflineData(String url, String extra, String method, String priority){

        String currentServerId = BRNManager.newInstance().getServerId();
        String currentRoleId = BRNManager.newInstance().getRoleId();
        if(TextUtils.isEmpty(currentServerId)){
            currentServerId = "";
        }
        if(TextUtils.isEmpty(currentRoleId)){
            currentRoleId = "";
        }

        String key = url + method + extra;
        if (!"0".equals(priority)) {
            key += currentServerId + currentRoleId;
        }
        mPreloadData.remove(key);
    }


    /**
     * Starts a prefetch pass over configured data entries whose priority equals type. A non-empty
     * rnPagePackangeId also limits the pass to entries whose panel_url matches it.
     */
    public static void preFetchData(int type,String rnPagePackangeId){
        List<HashMap<String, Object>> dataList = getPreFetchList(type);
        preFetch(dataList,type,rnPagePackangeId);
    }

    /**
     * Warms the image cache for configured entries whose Integer priority equals type. A store
     * value of 1 loads into memory; any other or missing store value loads to disk. Type 2 entries
     * are also limited to those whose panel_url equals rnPagePackangeId, and a null
     * rnPagePackangeId skips them all. Each load reports a start, then an end with 1 on success or
     * 0 on failure.
     */
    public static void preFetchImage(int type,String rnPagePackangeId){
        List<Map<String, Object>> imageList = BundlePullApi.getPrefetchImage();
        if (imageList != null) {
            for (Map<String, Object> item : imageList) {
                // The per-item try means one malformed entry is skipped without stopping the loop,
                // for example a null url value whose toString throws. The exception is dropped
                // without logging.
                try {
                    // A priority stored as anything but an Integer, such as a Long or a String,
                    // skips the item instead of being converted.
                    if(!item.containsKey("priority")||!(item.get("priority") instanceof Integer)){
                        continue;
                    }
                    int priority = (int) item.get("priority");
                    if(priority != type){
                        continue;
                    }
                    if (!item.containsKey("url")) {
                        continue;
                    }
                    String imageUrl = item.get("url").toString();
                    if(TextUtils.isEmpty(imageUrl)){
                        continue;
                    }
                    int iterator = 0;
                    if(item.containsKey("store")&&(item.get("store") instanceof Integer)) {
                        iterator = (int) item.get("store");
                    }
                    final int pramsType = type;
                    final String finalUrl = imageUrl;
                    final String finalRnPagePackangeId = rnPagePackangeId;
                    if (type == 2) {
                        if(!item.containsKey("panel_url")){
                            continue;
                        }
                        String panelUrl = item.get("panel_url").toString();
                        if(rnPagePackangeId==null||!rnPagePackangeId.equals(panelUrl)){
                            continue;
                        }
                    }
                    RNMonitorUtil.reportPrefetchImage(finalUrl,finalRnPagePackangeId,pramsType);
                    if (iterator == 1) {
                        FrescoUtil.loadImageToMemory(imageUrl, new FrescoUtil.LoadImageCallback() {
                            @Override
                            public void onSuccess() {
                                RNMonitorUtil.reportPrefetchImageEnd(finalUrl,finalRnPagePackangeId,pramsType,1);
                            }

                            @Override
                            public void onFailed() {
                                RNMonitorUtil.reportPrefetchImageEnd(finalUrl,finalRnPagePackangeId,pramsType,0);
                            }
                        });
                    } else {
                        FrescoUtil.loadImageToDisk(imageUrl, new FrescoUtil.LoadImageCallback() {
                            @Override
                            public void onSuccess() {
                                RNMonitorUtil.reportPrefetchImageEnd(finalUrl,finalRnPagePackangeId,pramsType,1);
                            }

                            @Override
                            public void onFailed() {
                                RNMonitorUtil.reportPrefetchImageEnd(finalUrl,finalRnPagePackangeId,pramsType,0);
                            }
                        });
                    }

                }catch (Exception e){

                }

            }
        }
    }

    /**
     * Builds a fresh list, so preFetch removes items from it rather than from the list
     * BundlePullApi returned. Items without a priority key are skipped. A null or non-Integer
     * priority makes the cast throw, and the exception leaves this method, ending the pass before
     * any request starts.
     */
    private static List<HashMap<String, Object>> getPreFetchList(int type) {
        List<HashMap<String, Object>> rets = BundlePullApi.getPrefetchData();
        List<HashMap<String, Object>> dataList = new ArrayList<>();
        if (rets == null || rets.size() == 0) {
            return dataList;
        }
        for (int i = 0; i < rets.size(); i++) {
            HashMap<String, Object> item = rets.get(i);
            if (!item.containsKey("priority")) {
                continue;
            }
            int priority = (int) item.get("priority");
            if (type == priority) {
                dataList.add(item);
            }
        }
        return dataList;
    }

    /**
     * Works head-first: the first item is removed and the method recurses on the rest. The
     * recursion happens at once when the item is skipped, or from the network callback when a
     * request was sent, so at most one request from a list is in flight at a time.
     */
    private static void preFetch(List<HashMap<String, Object>> dataList, int type,String rnPagePackangeId){
        if(dataList == null || dataList.size() <= 0){
            return;
        }

        HashMap<String, Object> item = dataList.get(0);

        String url = (String) item.get("url");
        String method = (String) item.get("method");
        // Items with no url or no method are dropped before any other field is read.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            dataList.remove(0);
            preFetch(dataList,type,rnPagePackangeId);
            return;
        }

        try {
            String header = (String) item.get("header");
            String params = (String) item.get("params");

            // The header and params strings pass through PreFetchParamsReplace.replaceParams
            // before they are decoded or sent.
            String preHeaderParams = PreFetchParamsReplace.replaceParams(header);
            String preParams = PreFetchParamsReplace.replaceParams(params);
            final int priority = (int) item.get("priority");
            String panelUrl = (String) item.get("panel_url");
            if(TextUtils.isEmpty(panelUrl)){
                panelUrl = "";
            }
            // With a non-empty rnPagePackangeId, only items whose panel_url equals it are fetched;
            // an empty one lets every item through, whatever its panel_url.
            if(!TextUtils.isEmpty(rnPagePackangeId)){
                if(!rnPagePackangeId.equals(panelUrl)){
                    dataList.remove(0);
                    preFetch(dataList,type,rnPagePackangeId);
                    return;
                }
            }


            // These casts throw on a missing or non-Integer value, and the outer catch then drops
            // the item.
            int expiration = (int)item.get("expiration");

            int cleanStrategy = (int)item.get("clean_strategy");

            // String.valueOf makes both Integer 1 and String "1" read as "1"; a missing key
            // becomes "null", which counts as not JSON.
            String isJson = String.valueOf(item.get("isJson"));

            String currentServerId = BRNManager.newInstance().getServerId();
            String currentRoleId = BRNManager.newInstance().getRoleId();
            String extra = (String)item.get("extra");

            if(TextUtils.isEmpty(currentServerId)){
                currentServerId = "";
            }

            if(TextUtils.isEmpty(currentRoleId)){
                currentRoleId = "";
            }

            if(TextUtils.isEmpty(extra)){
                extra = "";
            }

            // Unlike the bridge helpers, this key always includes the server and role ids,
            // whatever the item's priority. So queryOfflineData finds it only with a priority
            // other than "0" and the same extra. Example: "u", "GET", "", "s1", "r9" gives
            // "uGETs1r9". The ids are read now, so a response that arrives after a role switch is
            // still stored under the old ids.
            String preDataKey = url + method + extra + currentServerId + currentRoleId;

            // An entry already cached under this key is skipped and not refreshed.
            if(mPreloadData.containsKey(preDataKey)){
                dataList.remove(0);
                preFetch(dataList,type,rnPagePackangeId);
                return;
            }
            // Params are decoded only when non-empty, and a null decode result becomes an empty
            // map, so the GET and form POST paths always get a map.
            Map<String, String> headerParams = RNUtil.decodeFromJson(preHeaderParams);
            Map urlParams = null;
            if (!TextUtils.isEmpty(preParams)) {
                urlParams = RNUtil.decodeFromJson(preParams);
            }
            if (urlParams == null) {
                urlParams = new HashMap<>();
            }

            GumihoCalls<String> call;
            // Only "post" and "POST" take the POST branch; any other spelling, such as "Post", is
            // sent as GET with its params in the url.
            if ("post".equals(method) || "POST".equals(method)) {
                // When isJson isn't "1", the decoded params map goes to requestNetwork. Otherwise
                // the replaced params string goes in the later argument instead, defaulting to
                // empty.
                if (!"1".equals(isJson)){
                    call = IRnApi.requestNetwork(true, true, url,
                            null, urlParams, BRNManager.newInstance().getCommonParams(),
                            String.class, null, headerParams, null, true);
                }else {
                    if(TextUtils.isEmpty(preParams)){
                        preParams = "";
                    }
                    call = IRnApi.requestNetwork(true, false, url,
                            null, null, BRNManager.newInstance().getCommonParams(),
                            String.class, null, headerParams, preParams, true);

                }

            } else {
                // GET: params are appended to the url
                url = RNHttpRequestUtil.addCommonParams(url, urlParams);
                call = IRnApi.requestNetwork(true, false, url,
                        null, null, BRNManager.newInstance().getCommonParams(),
                        String.class, null, headerParams, null, true);
            }
            // Captured after the GET rewrite, so monitoring reports the url actually requested,
            // including the appended params.
            final String finalUrl = url;

            try {
                final String finalPanelUrl = panelUrl;
                // The callback, not this method, moves the chain forward, so the next item starts
                // only after this request finishes.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(GumihoCalls<String> gumihoCalls, String response, int responseCode) {
                        // The chain advances before parsing, so the next request is queued whether
                        // or not this response parses.
                        dataList.remove(0);
                        preFetch(dataList,type,rnPagePackangeId);
                        // Only a response that parses into a map is cached; the report's last
                        // argument is 1 when a result was stored and 0 otherwise.
                        HashMap data = JSONUtil.parseJSONstr2Map(response);
                        if(data != null){
                            mPreloadData.put(preDataKey,data);
                            RNMonitorUtil.reportPrefetchDataEnd(finalUrl,finalPanelUrl,priority,1);
                        }else {
                            RNMonitorUtil.reportPrefetchDataEnd(finalUrl,finalPanelUrl,priority,0);
                        }
                    }

                    @Override
                    public void onFailure(GumihoCalls<String> call, Throwable e) {
                        // A network failure caches nothing, advances the chain and reports 0.
                        dataList.remove(0);
                        preFetch(dataList,type,rnPagePackangeId);
                        RNMonitorUtil.reportPrefetchDataEnd(finalUrl,finalPanelUrl,priority,0);
                    }
                });
            }catch (Exception e){
                // If enqueue itself throws, the item is dropped and reported as failed with the
                // same url and panel url.
                dataList.remove(0);
                preFetch(dataList,type,rnPagePackangeId);
                RNMonitorUtil.reportPrefetchDataEnd(finalUrl,panelUrl,priority,0);
            }


        }catch (Exception e){
            // Any earlier exception, such as a failed cast or decode, drops the head item and
            // continues without a monitoring report. The size check keeps remove(0) from throwing
            // on an empty list.
            if(dataList == null || dataList.size() <= 0){
                return;
            }
            dataList.remove(0);
            preFetch(dataList,type,rnPagePackangeId);
        }

    }

}
