/*
 * Bridge methods callable from React Native, registered under the tunnel string passed to the
 * constructor. GBridge dispatches each call by the annotation's callName and fills parameters from
 * the named keys. Each method answers through GBridgeContext.callBackResult with a map or
 * JSONObject holding "code" (0 for success, -1 for failure) and "message". Several methods reply
 * later, from a network or share callback, rather than before returning. Many methods fetch the
 * foreground Activity from ActivityLifeCycleUtil. Beyond the tunnel field, the methods share no
 * state with each other.
 */
package com.bytedance.gumiho.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.RNConfig;
import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.GPSDKUtil;
import com.bytedance.react.framework.model.ShareEventCallback;
import com.bytedance.ttgame.framework.gbridge.GBridgeContext;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;
import com.bytedance.ttgame.framework.gbridge.plugin.SdkLog;
import com.bytedance.ttgame.module.rn.RNBaseServiceModule;
import com.bytedance.ttgame.module.rn.listener.GumihoPageListener;
import com.bytedance.ttgame.module.rn.modules.BRNPreFetchModule;
import com.bytedance.ttgame.module.rn.modules.RNEnvironmentModule;
import com.bytedance.ttgame.rn.network.Callback;
import com.bytedance.ttgame.rn.network.GumihoCalls;
import com.bytedance.ttgame.rn.utils.JSONUtil;

import g.ugg.internal.BundlePathHelper;
import app.zalrolio.internal.BundleReporter;
import app.zalrolio.internal.ReactMapConverter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 为RN提供的Api接口
 */
public class RUModule implements BaseModule{
    private final static String TAG = "RUModule";
    /**
     * Fixed at construction and reported by getBridgeTunnel, so GBridge routes only calls on this
     * tunnel to these methods.
     */
    private final String mTunnel;

    public RUModule(String tunnel) {
        mTunnel = tunnel;
    }

    @Override
    public String getBridgeTunnel() {
        return mTunnel;
    }

    /**
     * Validates the URL and method, decodes the optional params and headers from JSON, then
     * enqueues a network call. The answer reaches the caller only from the enqueued callback,
     * after this method has returned.
     */
    @GBridgeMethod(callName = "RURequest")
    public void request(@GBridgeParam("url") String url, @GBridgeParam("type") String method,
                        @GBridgeParam("params") String paramsStr, @GBridgeParam("headers") String headerStr,
                        @GBridgeParam("isJson") int isJson, final @GBridgeParam GBridgeContext bridgeContext){
        Log.d(TAG, "RURequest url = " + url + ", method = " + method + ", params = " + paramsStr + ", headers = " + headerStr
                + ", isJson = " + isJson);

        if (TextUtils.isEmpty(url)){
            Map<String, Object> rst = new HashMap<>();
            rst.put("message", "url is empty");
            rst.put("code", -1);
            bridgeContext.callBackResult(rst);
            return;
        }
        // The check is case-sensitive, so only the lowercase strings pass; "POST" or "Get" is
        // rejected here, even though the next step compares with equalsIgnoreCase.
        if (!"post".equals(method) && !"get".equals(method)){
            Map<String, Object> rst = new HashMap<>();
            rst.put("message", "method is not post nor get");
            rst.put("code", -1);
            bridgeContext.callBackResult(rst);
            return;
        }
        // Both maps stay null when their JSON string is empty, and requestNetwork receives them as
        // null.
        Map<String, String> params = null,headers = null;
        if (!TextUtils.isEmpty(paramsStr)){
            params = DataUtil.decodeFromJson(paramsStr);
        }
        if (!TextUtils.isEmpty(headerStr)){
            headers = DataUtil.decodeFromJson(headerStr);
        }
        // The first flag is true only for post, and the second flag is isJson==0. The request also
        // takes the shared common params, asks for a String response, and receives the raw params
        // string alongside the decoded map.
        GumihoCalls call = BRNManager.newInstance().requestNetwork("post".equalsIgnoreCase(method), isJson==0, url,
                null, params, BRNManager.newInstance().getCommonParams(),
                String.class, null, headers, paramsStr, true, true);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(GumihoCalls<String> call, String response, int code) {
                Map<String, Object> rst = new HashMap<>();
                rst.put("data", response);
                rst.put("code", 0);
                rst.put("message", "success");
                bridgeContext.callBackResult(rst);
            }

            @Override
            public void onFailure(GumihoCalls<String> call, Throwable t) {
                Map<String, Object> rst=new HashMap<>();
                rst.put("message", t.getMessage());
                rst.put("code", -1);
                bridgeContext.callBackResult(rst);
            }
        });
    }

    /**
     * Asks RNBaseServiceModule to open the URL on the current Activity, then replies success
     * straight away. The reply does not wait for any page listener event, so success only means
     * the request was handed over.
     */
    @GBridgeMethod(callName = "RUOpenUrl")
    public void ruOpenUrl(@GBridgeParam("url") String url, final @GBridgeParam GBridgeContext bridgeContext){
        SdkLog.v(TAG, "ruOpenUrl " + url);
        Activity currentActivity = ActivityLifeCycleUtil.getCurrentActivity();
        if (currentActivity != null){
            RNBaseServiceModule.getInstance().appOpenMarketUrl(currentActivity, url, "", null, new GumihoPageListener() {
                @Override
                public void onWindowCreated(String pageId) {

                }

                @Override
                public void onPageCreated() {

                }

                @Override
                public void onFailed() {

                }
            });
            Map<String, Object> rst = new HashMap<>();
            rst.put("message", "success" );
            rst.put("code", 0);
            bridgeContext.callBackResult(rst);
        } else {
            Map<String, Object> rst = new HashMap<>();
            rst.put("message", "current activity is null");
            rst.put("code", -1);
            bridgeContext.callBackResult(rst);
        }
    }

    @GBridgeMethod(callName = "RUGetUserInfo")
    public void ruGetUserInfo(final @GBridgeParam GBridgeContext bridgeContext) {
        // The access token goes back nested as data.access_token.
        String token = BRNManager.newInstance().getAccessToken();
        Map<String,Object> data = new HashMap<>();
        data.put("access_token", token);
        Map<String, Object> rst = new HashMap<>();
        rst.put("message", "success" );
        rst.put("code", 0);
        rst.put("data", data);
        bridgeContext.callBackResult(rst);
    }

    @GBridgeMethod(callName = "RUGetCommonParams")
    public void ruGetCommonParams(final @GBridgeParam GBridgeContext bridgeContext){
        // Takes the common request params and adds player, environment, host and device fields
        // before returning them all under "data".
        Map<String,Object> commonParams = BRNManager.newInstance().getCommonParams();
        commonParams.put("server_id", BRNManager.newInstance().getServerId() );
        commonParams.put("role_id", BRNManager.newInstance().getRoleId());
        commonParams.put("env", RNEnvironmentModule.getEnv());
        // hostLocation and serverRegion both carry the same server region value.
        commonParams.put("hostLocation", BRNManager.newInstance().getServerRegion());
        commonParams.put("serverRegion",BRNManager.newInstance().getServerRegion());
        commonParams.put("hostUrl", BRNManager.newInstance().getGumihoHost());
        // Values are turned into strings by concatenation; for example, SDK_INT 30 becomes "30".
        commonParams.put("os_version", Build.VERSION.SDK_INT + "");
        commonParams.put("device_model", Build.MODEL + "");
        commonParams.put("gumiho_version", BRNManager.newInstance().getGumihoVersion()+ "");

        Map<String, Object> rst = new HashMap<>();
        rst.put("message", "success" );
        rst.put("code", 0);
        rst.put("data", commonParams);
        bridgeContext.callBackResult(rst);
    }

    @GBridgeMethod(callName = "RUMonitorEvent")
    public void ruMonitorEvent(@GBridgeParam("eventName") String eventName,
                               @GBridgeParam("category") String category,
                               @GBridgeParam("metric") String metric,
                               @GBridgeParam("extra") String extra,
                               final @GBridgeParam GBridgeContext bridgeContext){
        Map<String, Object> rst = new HashMap<>();
        rst.put("message", "success" );
        rst.put("code", 0);
        bridgeContext.callBackResult(rst);
    }

    /**
     * Returns the stored KV config plus the directory where bundles live. The reply is wrapped in
     * a JSONObject, unlike the plain maps most other methods send.
     */
    @GBridgeMethod(callName = "RUGetKVConfig")
    public void ruGetKvConfig(final @GBridgeParam GBridgeContext bridgeContext){
        Map<String, Object> config = new HashMap<>();
        // Reads the JSON string stored under "KVString" in the "ReactKVConfig" preferences. Any
        // exception, such as no current Activity or unparsable JSON, is swallowed, and config
        // stays the empty map created above.
        try{
            Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
            SharedPreferences preference = activity.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE);
            String json = preference.getString("KVString", "");
            config = JSONUtil.parseJSONstr2Map(json);
        }catch (Exception exception){
        }
        Map<String, Object> rst = new HashMap<>();
        rst.put("config", config);
        // Joins the RN root, the platform separator and the bundle directory name; for example,
        // "/data/rn" with directory "b" gives "/data/rn/b".
        String bundlePrePath = RNConfig.getRnPath() + File.separator + BundlePathHelper.getBundleDirName();
        rst.put("bundlePrePath", bundlePrePath);
        Log.d(TAG, "bundlePrePath " + bundlePrePath);
        bridgeContext.callBackResult(new JSONObject(rst));
    }

    @GBridgeMethod(callName = "syncGecko")
    public void syncGecko(final @GBridgeParam GBridgeContext bridgeContext) {
        Map<String, Object> rst = new HashMap<>();
        rst.put("code", 0);
        rst.put("message", "success");
        bridgeContext.callBackResult(rst);
    }

    /**
     * Reports whether any installed activity would handle a VIEW intent for the URL, without
     * launching anything.
     */
    @GBridgeMethod(callName = "RULinkingCanOpenUrl")
    public void ruLinkingCanOpenUrl(@GBridgeParam("url") String url, final @GBridgeParam GBridgeContext bridgeContext){
        if (TextUtils.isEmpty(url)) {
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", "url is empty");
            bridgeContext.callBackResult(rst);
            return;
        }

        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = ActivityLifeCycleUtil.getCurrentActivity().getApplication().getPackageManager();
            ComponentName info = intent.resolveActivity(pm);
            // resolveActivity yields null when no activity matches, so canOpen is false in that
            // case.
            boolean canOpen = (info != null);
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", 0);
            BaseModule.add(rst ,"canOpen", canOpen);
            BaseModule.add(rst ,"message", "success");
            bridgeContext.callBackResult(rst);
        } catch (Exception e) {
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", e.getMessage());
            bridgeContext.callBackResult(rst);
        }
    }

    /**
     * Opens the URL with a VIEW intent, keeping it in the current task only when it resolves to
     * this app's own package.
     */
    @GBridgeMethod(callName = "RULinkingOpenUrl")
    public void ruLinkingOpenUrl(@GBridgeParam("url") String url, final @GBridgeParam GBridgeContext bridgeContext){
        if (TextUtils.isEmpty(url)) {
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", "url is empty");
            bridgeContext.callBackResult(rst);
            return;
        }

        try{
            Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
            String packageInApp = ActivityLifeCycleUtil.getCurrentActivity().getApplication().getPackageName();
            ComponentName info = intent.resolveActivity(ActivityLifeCycleUtil.getCurrentActivity().getApplication().getPackageManager());
            String packageOpen = "";
            if (info!=null){
                packageOpen = info.getPackageName();
            }
            // packageOpen stays "" when nothing resolves, so an unresolved or external target gets
            // FLAG_ACTIVITY_NEW_TASK. So does any launch without an Activity, since starting from
            // a non-Activity context needs a new task. Example: a link handled by this app itself
            // launches without the flag, inside the current task.
            if (activity == null || !packageInApp.equals(packageOpen)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (activity != null){
                activity.startActivity(intent);
            } else {
                ActivityLifeCycleUtil.getCurrentActivity().getApplication().startActivity(intent);
            }

            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", 0);
            BaseModule.add(rst ,"message", "success");
            bridgeContext.callBackResult(rst);
        } catch (Exception e) {
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", e.getMessage());
            bridgeContext.callBackResult(rst);
        }
    }

    @GBridgeMethod(callName = "RUGetModulePath")
    public void ruGetModulePath(@GBridgeParam("module") String moduleName, final @GBridgeParam GBridgeContext bridgeContext){
        if (TextUtils.isEmpty(moduleName)) {
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", "modulename is empty");
            bridgeContext.callBackResult(rst);
            return;
        }
        // Whatever RNConfig maps the module name to is returned under "data".
        String modulePath =  RNConfig.getModulePath(moduleName);
        Log.d(TAG,"modulePath " +modulePath);
        JSONObject rst = new JSONObject();
        BaseModule.add(rst ,"code", 0);
        BaseModule.add(rst ,"data", modulePath);
        BaseModule.add(rst ,"message", "success");
        bridgeContext.callBackResult(rst);

    }

    /**
     * Expects a JSON object with "url", "type", "params" and "headers". It signs a get request
     * over the params map, or a post request over the headers and the raw params string. On
     * success it returns the signed map.
     */
    @GBridgeMethod(callName = "RURequestEncrypt")
    public void requestEncrypt(@GBridgeParam("request") String requestParams, final @GBridgeParam GBridgeContext bridgeContext) {
        Log.d(TAG,"requestEncrypt " +requestParams);
        if (TextUtils.isEmpty(requestParams)) {
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", "request is empty");
            bridgeContext.callBackResult(rst);
            return;
        }
        // A null result means the outer request JSON could not be turned into a string map.
        Map<String,String> request = RNUtil.decodeFromJson(requestParams);
        if (request == null) {
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", "fail to decode request");
            bridgeContext.callBackResult(rst);
            return;
        }
        String url = request.get("url");
        String type = request.get("type");
        String paramStr = request.get("params");
        String headerStr = request.get("headers");

        Map<String,String> params  = null;
        // The nested params and headers are themselves JSON strings, decoded only when non-empty.
        if (!TextUtils.isEmpty(paramStr)){
            params = RNUtil.decodeFromJson(paramStr);
        }
        Map<String, String> headers = null;
        if (!TextUtils.isEmpty(headerStr)){
            headers = RNUtil.decodeFromJson(headerStr);
        }

        if (request.containsKey("isJson")) {
            try{
                Integer.parseInt(request.get("isJson"));
            }catch (NumberFormatException e){
            }
        }
        // Success needs both a true result and a non-null params map. For example, a get with an
        // empty "params" string leaves params null and is answered "signed err", even if signing
        // returned true.
        if ("get".equals(type)) {
            try{
                boolean state = GPSDKUtil.signHttpGetRequest(url, params);
                if (state && params != null){ // 签名成功
                    Log.e(TAG,"signed succ");
                    JSONObject rst = new JSONObject();
                    BaseModule.add(rst ,"code", 0);
                    BaseModule.add(rst ,"data", params);
                    BaseModule.add(rst ,"message", "success");
                    bridgeContext.callBackResult(rst);
                } else {
                    Log.e(TAG,"signed Err");
                    JSONObject rst = new JSONObject();
                    BaseModule.add(rst ,"code", -1);
                    BaseModule.add(rst ,"message", "signed err");
                    bridgeContext.callBackResult(rst);
                }
            } catch (Exception e){
                Log.e(TAG,"signed Err 2");
                JSONObject rst = new JSONObject();
                BaseModule.add(rst ,"code", -1);
                BaseModule.add(rst ,"message", "requestEncrypt get error " + e.getMessage());
                bridgeContext.callBackResult(rst);
                BundleReporter.reportGpsdkSign(e.getMessage());
            }
        }else if("post".equals(type)){
            try{
                boolean state = GPSDKUtil.signHttpPostRequest(url, headers,paramStr);
                if (state && headers != null){
                    Log.e(TAG,"signed succ");
                    JSONObject rst = new JSONObject();
                    BaseModule.add(rst ,"code", 0);
                    BaseModule.add(rst ,"data", headers);
                    BaseModule.add(rst ,"message", "success");
                    bridgeContext.callBackResult(rst);
                } else {
                    Log.e(TAG,"signed Err");
                    JSONObject rst = new JSONObject();
                    BaseModule.add(rst ,"code", -1);
                    BaseModule.add(rst ,"message", "requestEncrypt post error ");
                    bridgeContext.callBackResult(rst);
                    BundleReporter.reportGpsdkSign("signed post Err");
                }
            } catch (Exception e){
                Log.e(TAG,"signed Err 2");
                JSONObject rst = new JSONObject();
                BaseModule.add(rst ,"code", -1);
                BaseModule.add(rst ,"message", e.getMessage());
                bridgeContext.callBackResult(rst);
                BundleReporter.reportGpsdkSign(e.getMessage());
            }
        } else {
            JSONObject rst = new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", "requestEncrypt method error ");
            bridgeContext.callBackResult(rst);
        }
    }

    /**
     * Converts shareData to a map and passes params.shareContentModel to the share flow. The
     * success reply is sent only when the share result callback fires.
     */
    @GBridgeMethod(callName = "RUShareContent")
    public void ruShare(@GBridgeParam("shareData") JSONObject shareData, final @GBridgeParam GBridgeContext bridgeContext){

        HashMap<String,Object> shareMap =  JSONUtil.parseJSON2Map(shareData);
        try {
            if (shareMap.containsKey("params")) {
                // These unchecked casts throw if "params" or "shareContentModel" is not an object.
                // The catch below turns that into code -1 with the exception message.
                Map<String,Object> params = (Map) shareMap.get("params");
                Map<String,Object> shareContentModel = (Map) params.get("shareContentModel");
                BRNManager.newInstance().startShare(shareContentModel, new ShareEventCallback() {
                    @Override
                    public void onShareResultEvent(HashMap<String, Object> result) {
                        Map<String, Object> rst = new HashMap<>();
                        rst.put("message", "success");
                        rst.put("code", 0);
                        bridgeContext.callBackResult(rst);
                    }
                });
            } else {
                JSONObject rst = new JSONObject();
                BaseModule.add(rst, "code", -1);
                BaseModule.add(rst, "message", "not find params key.");
                bridgeContext.callBackResult(rst);
            }
        } catch (Exception e) {
            Log.d(TAG,"call params is not as expected.");
            e.printStackTrace();
            JSONObject rst = new JSONObject();
            BaseModule.add(rst, "code", -1);
            BaseModule.add(rst, "message", "call params is not as expected." + e.getMessage());
            bridgeContext.callBackResult(rst);
        }
    }

    /**
     * Replaces the primary clip with a plain-text clip that has no label. With no current Activity
     * it answers -1 and leaves the clipboard untouched.
     */
    @GBridgeMethod(callName = "RUSetClipboard")
    public void ruSetClipboard(@GBridgeParam("text")String text, final @GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        if (activity == null){
            JSONObject rst=new JSONObject();
            BaseModule.add(rst ,"code", -1);
            BaseModule.add(rst ,"message", "activity is null, RUSetClipboard method error ");
            bridgeContext.callBackResult(rst);
            return;
        }
        ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        Map<String, Object> rst = new HashMap<>();
        rst.put("message", "success");
        rst.put("code", 0);
        bridgeContext.callBackResult(rst);
    }

    @GBridgeMethod(callName = "RUTrackEvent")
    public void ruTrackEvent(@GBridgeParam("eventName") String eventName, @GBridgeParam("data") JSONObject data, final @GBridgeParam GBridgeContext bridgeContext){
        // The event is handed to sendLog, and success is replied immediately, without waiting on
        // any result from logging.
        BRNManager.newInstance().sendLog(eventName, data);
        Map<String, Object> rst = new HashMap<>();
        rst.put("message", "success");
        rst.put("code", 0);
        bridgeContext.callBackResult(rst);
    }

    @GBridgeMethod(callName = "RUGetCommonRiskInfo")
    public void ruGetCommonRiskInfo(final @GBridgeParam GBridgeContext bridgeContext){
        // The risk Bundle is flattened into the reply's top level, so a risk key named "code" or
        // "message" would be overwritten by the status fields put in below.
        Map<String, Object> riskInfo = ReactMapConverter.bundleToMap(BRNManager.newInstance().getCommonRiskInfo());
        riskInfo.put("message", "success");
        riskInfo.put("code", 0);
        bridgeContext.callBackResult(riskInfo);
    }

    /**
     * Looks up setBundleRunning by reflection and calls it as a static method, so the receiver
     * passed to invoke is ignored. Any Throwable, including a missing class or method, is only
     * printed, and the reply is success either way.
     */
    @GBridgeMethod(callName = "RUSetBundleRunning")
    public void ruSetBundleRunning(@GBridgeParam("running") boolean running, final @GBridgeParam GBridgeContext bridgeContext){
        try {
            SdkLog.v(TAG, "ruSetBundleRunning: "+running);
            Class clazz =Class.forName("com.bytedance.react.framework.utils.BundleFileCopy");
            Method method = clazz.getDeclaredMethod("setBundleRunning",boolean.class);
            method.invoke(clazz,running);
            SdkLog.v(TAG, "ruSetBundleRunning succ ");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        JSONObject rst = new JSONObject();
        BaseModule.add(rst ,"code", 0);
        BaseModule.add(rst ,"message", "success");
        bridgeContext.callBackResult(rst);
    }

    /**
     * Looks up prefetched data by url, extra, method and priority, with the priority sent as a
     * string (2 becomes "2"). A null result is answered with code -1 and "no offline data".
     */
    @GBridgeMethod(callName = "RUQueryOfflineData")
    public void ruQueryOfflineData(@GBridgeParam("url") String url, @GBridgeParam("extra") String extra, @GBridgeParam("method") String method,
                                @GBridgeParam("priority") int priority, final @GBridgeParam GBridgeContext bridgeContext){
        try {
            HashMap<String,Object> data = BRNPreFetchModule.queryOfflineData(url, extra, method, priority+"");
            if (data == null){
                JSONObject rst = new JSONObject();
                BaseModule.add(rst, "code", -1);
                BaseModule.add(rst, "message", "no offline data");
                bridgeContext.callBackResult(rst);
                return;
            }

            JSONObject rst = new JSONObject();
            BaseModule.add(rst, "code", 0);
            BaseModule.add(rst, "data", data);
            BaseModule.add(rst, "message", "success");
            bridgeContext.callBackResult(rst);

        } catch (Exception e) {
            Log.d(TAG,"call params is not as expected.");
            e.printStackTrace();
            JSONObject rst = new JSONObject();
            BaseModule.add(rst, "code", -1);
            BaseModule.add(rst, "message", "exception when fetching data" + e.getMessage());
            bridgeContext.callBackResult(rst);
        }

    }

    /**
     * Deletes the entry identified by the same four-part key used for querying and saving; success
     * is reported unless the delete throws.
     */
    @GBridgeMethod(callName = "RUDeleteOfflineData")
    public void ruDeleteOfflineData(@GBridgeParam("url") String url, @GBridgeParam("extra") String extra, @GBridgeParam("method") String method,
                                    @GBridgeParam("priority") int priority, final @GBridgeParam GBridgeContext bridgeContext){
        try {
            BRNPreFetchModule.deleteOfflineData(url, extra, method, priority+"");

            JSONObject rst = new JSONObject();
            BaseModule.add(rst, "code", 0);
            BaseModule.add(rst, "message", "success");
            bridgeContext.callBackResult(rst);

        } catch (Exception e) {
            Log.d(TAG,"call params is not as expected.");
            e.printStackTrace();
            JSONObject rst = new JSONObject();
            BaseModule.add(rst, "code", -1);
            BaseModule.add(rst, "message", "exception when fetching data" + e.getMessage());
            bridgeContext.callBackResult(rst);
        }

    }

    /**
     * Builds the storage key from the "key" object and stores the data object converted to a map.
     * Absent fields default to "" and priority to 0, which is sent as "0". A null key or data
     * object ends in the catch, answered with code -1.
     */
    @GBridgeMethod(callName = "RUSaveOfflineData")
    public void ruSaveOfflineData(@GBridgeParam("key") JSONObject key, @GBridgeParam("data") JSONObject param,
                                     final @GBridgeParam GBridgeContext bridgeContext){
        try {
            BRNPreFetchModule.saveOfflineData(key.optString("url", ""),
                    key.optString("extra", ""), key.optString("method", ""), key.optInt("priority", 0)+"", JSONUtil.parseJSON2Map(param));

            JSONObject rst = new JSONObject();
            BaseModule.add(rst, "code", 0);
            BaseModule.add(rst, "message", "success");
            bridgeContext.callBackResult(rst);

        } catch (Exception e) {
            Log.d(TAG,"call params is not as expected.");
            e.printStackTrace();
            JSONObject rst = new JSONObject();
            BaseModule.add(rst, "code", -1);
            BaseModule.add(rst, "message", "exception when fetching data" + e.getMessage());
            bridgeContext.callBackResult(rst);
        }

    }

}
