/*
 * Exposes a set of native helpers to React Native JavaScript. They cover HTTP requests and request
 * signing, AES encryption, toasts, page, web view and window control, environment, user and role
 * info, event tracking and monitoring, and image memory clearing. Many bridge methods follow the
 * same path: log a begin report through BridgeLogUtil, then parse the JSON string argument into a
 * map or Bundle through RNUtil. Next they call BRNManager or another helper, answer through the
 * callback with an RNUtil success or error response, and log an end report. UI work is posted
 * through runOnMainThread to the current activity's UI thread, and it is dropped when no activity
 * is attached.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.GPSDKUtil;
import com.bytedance.react.framework.modules.BridgeLogUtil;
import com.bytedance.ttgame.module.rn.RNBaseServiceModule;
import com.bytedance.ttgame.module.rn.UnityRegisterManager;
import com.bytedance.ttgame.module.rn.utils.RNHttpRequestUtil;
import com.bytedance.ttgame.rn.market.MarketConfig;
import com.bytedance.ttgame.rn.model.RnLoginBean;
import com.bytedance.ttgame.rn.model.RnRoleAndServerResponse;
import com.bytedance.ttgame.rn.model.RnUserInfo;
import com.bytedance.ttgame.rn.utils.AesCbcUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import app.zalrolio.internal.BundleReporter;
import app.zalrolio.internal.ReactMapConverter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RN 其他业务相关
 */
public class RNUtilModule extends ReactContextBaseJavaModule {

    /**
     * Keys read from the JSON request string in getRequest, getRequestNew and requestEncrypt. The
     * params and headers entries hold nested JSON strings that are decoded again into maps, and
     * isJson holds an integer flag stored as text.
     */
    public static final String RN_TYPE_KEY = "type";
    public static final String RN_URL_KEY = "url";
    public static final String RN_TYPE_PARAMS = "params";
    public static final String RN_TYPE_HEADERS = "headers";
    public static final String RN_CONTENT_TYPE_JSON = "isJson";

    /**
     * Environment labels returned by getEnv(). trackEvent writes only the sandbox and online
     * labels into its Environment field.
     */
    private static final String SANDBOX = "sandbox";
    private static final String BOE = "boe";
    private static final String ON_LINE = "online";

    private static final String TAG = RNUtilModule.class.getSimpleName();

    /**
     * React Native exposes this module to JavaScript under the name returned by getName, so
     * changing this constant changes the name scripts must look up.
     */
    private static final String UTIL_MODULE_NAME = "AndroidUtil";
    private static final HashMap<String,String> mPreloadData = new HashMap<>();

    public RNUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return UTIL_MODULE_NAME;
    }

    /**
     * 发送http请求
     */
    @ReactMethod
    public void getRequest(final String request, final Callback callback) {
        // The callback and Promise variants both log under the "-getRequest" tag. Empty input and
        // JSON that RNUtil cannot decode both produce the same "request is empty" error, so a
        // caller cannot tell the two apart.
        BridgeLogUtil.reportBegin(getName() + "-getRequest", request);

        if (TextUtils.isEmpty(request)) {
            callback.invoke(RNUtil.getErrorRsp("request is empty"));
            return;
        }

        Map<String, String> requestMap = RNUtil.decodeFromJson(request);
        if (requestMap == null) {
            callback.invoke(RNUtil.getErrorRsp("request is empty"));
            return;
        }

        String url = requestMap.get(RN_URL_KEY);
        String type = requestMap.get(RN_TYPE_KEY);
        String params = requestMap.get(RN_TYPE_PARAMS);
        String headers = requestMap.get(RN_TYPE_HEADERS);

        // Nested params and headers are decoded only when non-empty; otherwise a null map goes to
        // the sender. The raw params string is also passed along beside its decoded map.
        Map<String, String> paramsMap = null;
        if (!TextUtils.isEmpty(params)) {
            paramsMap = RNUtil.decodeFromJson(params);
        }

        Map<String, String> headersMap = null;
        if (!TextUtils.isEmpty(headers)) {
            headersMap = RNUtil.decodeFromJson(headers);
        }

        // Integer.parseInt turns "1" into 1. "true", "" or a null value under the key all throw
        // NumberFormatException, which is swallowed and leaves isJson at 0.
        int isJson = 0;
        if (requestMap.containsKey(RN_CONTENT_TYPE_JSON)) {
            String json = requestMap.get(RN_CONTENT_TYPE_JSON);
            try{
                isJson = Integer.parseInt(json);
            }catch (NumberFormatException e){

            }
        }

        // Each listener method answers the callback once. Only onSuccess emits the end report;
        // onFail and onError emit error reports instead.
        RNHttpRequestUtil.sendRequest(url, type, paramsMap, headersMap, params, isJson, new RNHttpRequestUtil.HttpRequestListener() {
            @Override
            public void onSuccess(Object response) {
                callback.invoke(response);
                BridgeLogUtil.reportEnd(getName() + "-getRequest",request);
            }

            @Override
            public void onFail(String msg) {
                callback.invoke(RNUtil.getErrorRsp(msg));
                BridgeLogUtil.reportError(getName() + "-getRequest",request,msg);
            }

            @Override
            public void onError(Exception error) {
                // The null check keeps a missing exception from throwing here, and the reply then
                // carries an empty message.
                callback.invoke(RNUtil.getErrorRsp(error == null ? "" : error.getMessage()));
                BridgeLogUtil.reportError(getName() + "-getRequest",request,error != null ? error.getMessage() : "");
            }
        });

    }

    /**
     * getRequest的Promise版本
     * @param request
     * @param promise
     */
    @ReactMethod
    public void getRequestNew(final String request, final Promise promise) {
        // Decoding matches getRequest, but the outcome settles a Promise. Rejection code "-1"
        // covers empty input, undecodable JSON and onFail, while "-2" marks onError, so JavaScript
        // can tell a reported failure from a thrown exception.
        BridgeLogUtil.reportBegin(getName() + "-getRequest", request);

        if (TextUtils.isEmpty(request)) {
            promise.reject("-1",RNUtil.getErrorRsp("request is empty"));
            return;
        }

        Map<String, String> requestMap = RNUtil.decodeFromJson(request);
        if (requestMap == null) {
            promise.reject("-1",RNUtil.getErrorRsp("request is empty"));
            return;
        }

        String url = requestMap.get(RN_URL_KEY);
        String type = requestMap.get(RN_TYPE_KEY);
        String params = requestMap.get(RN_TYPE_PARAMS);
        String headers = requestMap.get(RN_TYPE_HEADERS);

        Map<String, String> paramsMap = null;
        if (!TextUtils.isEmpty(params)) {
            paramsMap = RNUtil.decodeFromJson(params);
        }

        Map<String, String> headersMap = null;
        if (!TextUtils.isEmpty(headers)) {
            headersMap = RNUtil.decodeFromJson(headers);
        }

        int isJson = 0;
        if (requestMap.containsKey(RN_CONTENT_TYPE_JSON)) {
            String json = requestMap.get(RN_CONTENT_TYPE_JSON);
            try{
                isJson = Integer.parseInt(json);
            }catch (NumberFormatException e){

            }
        }

        RNHttpRequestUtil.sendRequest(url, type, paramsMap, headersMap, params, isJson, new RNHttpRequestUtil.HttpRequestListener() {
            @Override
            public void onSuccess(Object response) {
                promise.resolve(response);
                BridgeLogUtil.reportEnd(getName() + "-getRequest",request);
            }

            @Override
            public void onFail(String msg) {
                promise.reject("-1",RNUtil.getErrorRsp(msg));
                BridgeLogUtil.reportError(getName() + "-getRequest",request,msg);
            }

            @Override
            public void onError(Exception error) {
                promise.reject("-2",RNUtil.getErrorRsp(error == null ? "" : error.getMessage()));
                BridgeLogUtil.reportError(getName() + "-getRequest",request,error != null ? error.getMessage() : "");
            }
        });
    }


    /**
     * 原生打开页面
     */
    @ReactMethod
    public void changePage(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-changePage", request);

        // A null Bundle means the JSON could not be converted. It is rejected together with a
        // missing activity under a single error report.
        final Bundle rnRequest = RNUtil.convertJsonToBundle(request);

        if (getCurrentActivity() == null || rnRequest == null) {
            BridgeLogUtil.reportError(getName() + "-changePage",request,"params is null");
            callback.invoke(RNUtil.getErrorRsp());
            return;
        }
        // The activity is checked now, but the Runnable reads getCurrentActivity again when it
        // runs on the UI thread. openPage therefore receives whichever activity is current at that
        // moment.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                RNBaseServiceModule.getInstance().openPage(activity, rnRequest);
            }
        });

        // Success is reported as soon as the page opening is posted and before openPage runs, so
        // the reply does not confirm that the page opened.
        callback.invoke(RNUtil.getSuccessRsp());
        BridgeLogUtil.reportEnd(getName() + "-changePage",request);
    }

    /**
     * 获取用户基础信息
     * callback 返回
     * RnUserInfo
     */
    @ReactMethod
    public void getUserInfo(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-getUserInfo", request);

        RnUserInfo info = new RnUserInfo();
        // Only the access token is filled from BRNManager; sdk_open_id is always sent as an empty
        // string.
        info.access_token = BRNManager.newInstance().getAccessToken();
        info.sdk_open_id = "";

        callback.invoke(RNUtil.getSuccessRsp(info));
        BridgeLogUtil.reportEnd(getName() + "-getUserInfo",request);
    }

    /**
     * 弹出Toast，request即显示的文本
     */
    @ReactMethod
    public void toast(final String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-toast", request);
        // The request string itself is the toast text. Empty text is rejected before any activity
        // lookup.
        if (TextUtils.isEmpty(request)) {
            callback.invoke(RNUtil.getErrorRsp("request is empty"));
            return;
        }
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            callback.invoke(RNUtil.getErrorRsp("activity is null"));
            return;
        }
        // The toast is created on the UI thread, and the callback answers success at once without
        // waiting for it to show.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(currentActivity, request, Toast.LENGTH_SHORT).show();
            }
        });
        callback.invoke(RNUtil.getSuccessRsp("toast success"));
        BridgeLogUtil.reportEnd(getName() + "-toast", request);
    }

    /**
     * 关闭当前Activity
     */
    @ReactMethod
    public void pop(String request, final Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-pop", request);
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            callback.invoke(RNUtil.getErrorRsp("activity is empty"));
            return;
        }
        // Unlike most methods here, the reply is sent from inside the posted Runnable, only after
        // finish() has run on the UI thread. The end report below is therefore logged before
        // JavaScript hears back.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                currentActivity.finish();
                callback.invoke(RNUtil.getSuccessRsp("pop success"));
            }
        });
        BridgeLogUtil.reportEnd(getName() + "-pop", request);
    }

    /**
     * 获取公共参数
     */
    @ReactMethod
    public void getCommonParams(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-getCommonParams", request);

        Map<String, Object> map = new HashMap<>();
        // Common params are copied first, and did and gumiho_version are put afterwards, so those
        // two keys win over any same-named entries. For example, if common params hold did=A and
        // the server device id is B, the reply carries did=B.
        map.putAll(BRNManager.newInstance().getCommonParams());
        map.put("did", BRNManager.newInstance().getServerDeviceId());
        map.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());

        callback.invoke(RNUtil.getSuccessRsp(map));
        BridgeLogUtil.reportEnd(getName() + "-getCommonParams", request);
    }

    /**
     * RN 打点上报
     * eventName：上报事件名
     * params：打点参数
     */
    @ReactMethod
    public void trackEvent(String request, Callback callback) {
        // Expects {"eventName": string, "params": object}. A missing key, a non-string eventName
        // or a non-object params throws inside the try, and the event is not sent. The callback
        // still reports success, and no begin or end bridge reports are made.
        try {
            JSONObject jsonObject = new JSONObject(request);
            String eventName = (String) jsonObject.get("eventName");
            JSONObject objsParams = (JSONObject) jsonObject.get("params");

            Map<String, Object> summaryMap = new HashMap<>();
            summaryMap.put("sGumiho","1");
            // Only sandbox and online are distinguished here, whereas getEnv() checks boe first.
            summaryMap.put("Environment", BRNManager.newInstance().isSanbox() ? SANDBOX : ON_LINE);
            Map<String, Object> objMap = ReactMapConverter.toMap(objsParams);
            // The fixed fields go in first and the caller's params are merged over them, so a
            // params key with the same name replaces the built-in value. For example, params
            // {"Environment":"x"} makes the sent Environment "x".
            summaryMap.putAll(objMap);
            JSONObject jsonParams = new JSONObject(summaryMap);

            BRNManager.newInstance().sendLog(eventName, jsonParams);


        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(RNUtil.getSuccessRsp("trackEvent success"));
    }

    /**
     * RN 判断是否登录
     * is_login 是否登录
     */
    @ReactMethod
    public void isLogin(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-isLogin", request);

        RnLoginBean rnLoginBean = new RnLoginBean();
        // is_login mirrors BRNManager's login state at the moment of the call.
        rnLoginBean.is_login = BRNManager.newInstance().isLogin();

        callback.invoke(RNUtil.getSuccessRsp(rnLoginBean));
        BridgeLogUtil.reportEnd(getName() + "-isLogin",request);
    }

    /**
     * 获取当前角色、区服信息以及好友的角色id和uid
     * @param request
     * @param callback
     */
    @ReactMethod
    public void getGameRoleAndServer(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-getGameRoleAndServer", request);

        RnRoleAndServerResponse response = new RnRoleAndServerResponse();
        response.server_id = BRNManager.newInstance().getServerId();
        response.server_name = BRNManager.newInstance().getServerName();
        response.role_id = BRNManager.newInstance().getRoleId();
        response.role_name = BRNManager.newInstance().getRoleName();
        // Server and role fields come from BRNManager, while both friend fields come from
        // MarketConfig static fields.
        response.friend_role_id = MarketConfig.HOST_ROLE_ID;
        response.friend_uid = MarketConfig.HOST_GSDK_OPEN_ID;

        callback.invoke(RNUtil.getSuccessRsp(response));
        BridgeLogUtil.reportEnd(getName() + "-getGameRoleAndServer",request);
    }

    /**
     * 监控事件上报
     *
     * @param request service_name、category、metric
     * @param callback
     */
    @ReactMethod
    public void monitorEvent(String request, Callback callback) {
        try {
            // Reads service_name as a string and category and metric as JSON objects. A missing or
            // mistyped field throws inside the try, nothing is reported, and the callback still
            // answers success. The last reportMonitor argument is always null.
            JSONObject jsonObject = new JSONObject(request);
            String service_name = (String) jsonObject.get("service_name");
            JSONObject category = (JSONObject) jsonObject.get("category");
            JSONObject metric = (JSONObject) jsonObject.get("metric");
            BRNManager.newInstance().reportMonitor(service_name,category,metric,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(RNUtil.getSuccessRsp("monitor send success"));
    }

    /**
     * AES加密
     * @param request 原数据
     * @param callback 加密后的数据
     */
    @ReactMethod
    public void aesEncrypt(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-aesEncrypt", request);
        // Failing to convert the request into a Bundle is the only case that gives an error reply.
        Bundle rnRequest = RNUtil.convertJsonToBundle(request);
        if (rnRequest == null) {
            callback.invoke(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }
        // A missing need_encrypt_data and an exception from AesCbcUtils.encrypt both yield a
        // success reply with an empty map. Callers must check for the encrypt_data key rather than
        // rely on the status.
        String needEncryptData = rnRequest.getString("need_encrypt_data");
        Map<String,Object> map = new HashMap<>();
        if (needEncryptData != null) {
            try {
                String data = AesCbcUtils.encrypt(needEncryptData);
                map.put("encrypt_data",data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.invoke(RNUtil.getSuccessRsp(map));
        BridgeLogUtil.reportEnd(getName() + "-aesEncrypt",request);
    }

    /**
     * 请求签名
     * @param request
     * {
     *     "url" : "xxxxx",
     *     "type" : "get/post",
     *     "params" : "xxxx",//body的数据，json格式
     *     "headers" :{
     *         "key" : "value"
     *     },
     *     "isJson" : 1/0 （预留位）
     * }
     * @param callback 签名后的params或者headers
     */
    @ReactMethod
    public void requestEncrypt(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-requestEncrypt", request);
        if (TextUtils.isEmpty(request)) {
            callback.invoke(RNUtil.getErrorRsp("request is empty"));
            return;
        }

        // Decoding follows getRequest. The reply then depends on type, and no HTTP request is
        // sent.
        Map<String, String> requestMap = RNUtil.decodeFromJson(request);
        if (requestMap == null) {
            callback.invoke(RNUtil.getErrorRsp("request is empty"));
            return;
        }

        String url = requestMap.get(RN_URL_KEY);
        String type = requestMap.get(RN_TYPE_KEY);
        String params = requestMap.get(RN_TYPE_PARAMS);
        String headers = requestMap.get(RN_TYPE_HEADERS);

        Map<String, String> paramsMap = null;
        if (!TextUtils.isEmpty(params)) {
            paramsMap = RNUtil.decodeFromJson(params);
        }

        Map<String, String> headersMap = null;
        if (!TextUtils.isEmpty(headers)) {
            headersMap = RNUtil.decodeFromJson(headers);
        }

        int isJson = 0;
        if (requestMap.containsKey(RN_CONTENT_TYPE_JSON)) {
            String json = requestMap.get(RN_CONTENT_TYPE_JSON);
            try {
                isJson = Integer.parseInt(json);
            } catch (NumberFormatException e) {

            }
        }

        // type is compared case-sensitively, so "GET" or "Post" falls to the method error branch.
        // GET signs paramsMap and replies with that same map instance; POST signs with headersMap
        // and the raw params body string and replies with headersMap.
        if ("get".equals(type)) {
            try {
                boolean signedRet = GPSDKUtil.signHttpGetRequest(url, paramsMap);
                // A null map counts as failure even when the signer returns true, for example a
                // GET with no params. A failed GET sign without an exception is only logged, not
                // sent to BundleReporter.
                if (!signedRet || paramsMap == null) {
                    Log.e(TAG, "signed Err");
                    callback.invoke(RNUtil.getErrorRsp("requestEncrypt get error"));

                } else {
                    Log.e(TAG, "signed succ");
                    callback.invoke(RNUtil.getSuccessRsp(paramsMap));

                }
            } catch (Exception e) {
                callback.invoke(RNUtil.getErrorRsp("requestEncrypt get error " + e.getMessage()));
                BundleReporter.reportGpsdkSign(e.getMessage());
            }
        } else if ("post".equals(type)) {
            try {
                boolean signedRet = GPSDKUtil.signHttpPostRequest(url, headersMap, params);
                if (!signedRet || headersMap == null) {
                    Log.e(TAG, "signed Err");
                    callback.invoke(RNUtil.getErrorRsp("requestEncrypt post error"));
                    // Only on POST does a false result or null headers map also go to
                    // BundleReporter.
                    BundleReporter.reportGpsdkSign("signed post Err");
                } else {
                    Log.e(TAG, "signed succ");
                    callback.invoke(RNUtil.getSuccessRsp(headersMap));
                }
            } catch (Exception e) {
                callback.invoke(RNUtil.getErrorRsp("requestEncrypt post error " + e.getMessage()));
                BundleReporter.reportGpsdkSign(e.getMessage());
            }
        } else {
            callback.invoke(RNUtil.getErrorRsp("requestEncrypt method error "));
        }
    }

    /**
     * AES解密
     * @param request
     * @param callback
     */
    @ReactMethod
    public void aesDecrypt(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-aesDecrypt", request);
        // Unlike aesEncrypt, a conversion failure and a decryption exception each give an error
        // reply.
        Bundle rnRequest = RNUtil.convertJsonToBundle(request);
        if (rnRequest == null) {
            callback.invoke(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }
        String needDecryptData = rnRequest.getString("need_decrypt_data");
        Map<String, Object> map = new HashMap<>();
        // A missing need_decrypt_data still yields success with an empty map. A decryption
        // exception returns early with an error reply and skips the end report.
        if (needDecryptData != null) {
            try {
                String data = AesCbcUtils.decrypt(needDecryptData);
                map.put("decrypt_data", data);
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(RNUtil.getErrorRsp("aesDecrypt error"));
                return;
            }
        }
        callback.invoke(RNUtil.getSuccessRsp(map));
        BridgeLogUtil.reportEnd(getName() + "-aesDecrypt", request);
    }

    /**
     * 本地通知Unity注册的接收方
     *  @param request
     * @param callback
     */
    @ReactMethod
    public void sendMessageToUnity(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-sendMessageToUnity", request);
        final Bundle rnRequest = RNUtil.convertJsonToBundle(request);
        if (rnRequest == null) {
            callback.invoke(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }
        // action and message are read as Bundle strings, and params is a JSON string turned into a
        // map by RNUtil.jsonToMap.
        final String action = rnRequest.getString("action");
        final Map paramsMap = RNUtil.jsonToMap(rnRequest.getString("params"));
        final String message = rnRequest.getString("message");

        // The message is built and delivered to UnityRegisterManager's listeners on the UI thread.
        // Success is replied at once; if no activity is attached, the Runnable is dropped and
        // success is still reported.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UnityRegisterManager.notifyUnityListener(UnityRegisterManager.produceMessage(action, paramsMap, message));
            }
        });
        callback.invoke(RNUtil.getSuccessRsp());
        BridgeLogUtil.reportEnd(getName() + "-sendMessageToUnity", request);
    }


    /**
     * 环境变量
     * @param request
     * @param callback
     */
    @ReactMethod
    public void getEnv(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-getEnv", request);

        Map<String, String> map = new HashMap<>();
        // env comes from getEnv(). hostLoaction and serverRegion both carry the same
        // String.valueOf of the server region, and hostUrl carries the gumiho host.
        map.put("env", getEnv());
        map.put("hostLoaction", String.valueOf(BRNManager.newInstance().getServerRegion()));
        map.put("serverRegion", String.valueOf(BRNManager.newInstance().getServerRegion()));
        map.put("hostUrl",BRNManager.newInstance().getGumihoHost());

        callback.invoke(RNUtil.getSuccessRsp(map));
        BridgeLogUtil.reportEnd(getName() + "-getEnv", request);
    }

    /**
     * Checks boe before sandbox, so when both flags are true the result is "boe", and with neither
     * it is "online".
     */
    public String getEnv() {
        String env;
        if (BRNManager.newInstance().isBoe()) {
            env = BOE;
        } else if (BRNManager.newInstance().isSanbox()) {
            env = SANDBOX;
        } else {
            env = ON_LINE;
        }
        return env;
    }

    @ReactMethod
    public void share(String request, Callback callback) {
        //not support
    }

    @ReactMethod
    public void getDouYinAuthCode(String req, Callback callback) {
        //not support
    }

    @ReactMethod
    public void openAccountManagementPanel(String request, Callback callback) {
        // not support
    }

    /**
     * 打开webview
     *
     * @param request
     */
    @ReactMethod
    public void openWebView(String request, Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-openWebView", request);
        final Bundle rnRequest = RNUtil.convertJsonToBundle(request);
        if (rnRequest == null) {
            callback.invoke(RNUtil.getErrorRsp("rnRequest is null"));
            return;
        }
        String title = rnRequest.getString("title");
        final String url = rnRequest.getString("url");
        // Bundle.getInt returns 0 when orientation is absent or not stored as an int, so the web
        // view then receives the string "0".
        final Integer orientation = rnRequest.getInt("orientation");
        Bundle bundle = new Bundle();
        bundle.putString("from_source", "rn-android");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read when the Runnable runs, and success is replied before the
                // web view is shown.
                BRNManager.newInstance().showWebView(getCurrentActivity(), url, String.valueOf(orientation), true);
            }
        });
        callback.invoke(RNUtil.getSuccessRsp());
        BridgeLogUtil.reportEnd(getName() + "-openWebView", request);
    }



    @ReactMethod
    public void getBindCode(String request, Callback callback) {
    }

    @ReactMethod
    public void getSecretUid(final String request, final Callback callback) {

    }

    /**
     * Posts work to the current activity's UI thread; Activity.runOnUiThread runs it at once when
     * already on that thread. With no activity attached the Runnable is silently dropped, so
     * callers that reply from inside it never answer.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Closes the window with an empty id. The reply carries the boolean from the listener, so it
     * arrives only when BRNWindowManager reports a result, and never if no activity is attached.
     * The end report is logged when the close is posted, not when it finishes.
     */
    @ReactMethod
    public void closeRNWindow(String request, final Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-closeRNWindow", request);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BRNWindowManager.closeWindow(getCurrentActivity(), "", new BRNWindowManager.IOperationWindowListener() {
                    @Override
                    public void onOperationResult(boolean result) {
                        if (callback != null) {
                            callback.invoke(RNUtil.getSuccessRsp(result));
                        }

                    }
                });
            }
        });
        BridgeLogUtil.reportEnd(getName() + "-closeRNWindow", request);
    }

    @ReactMethod
    public void hideRNWindow(String request, final Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-hideRNWindow", request);
        // windowId is optional. Empty input, malformed JSON or a missing key leave it null, and
        // the JSON error is ignored.
        String windowId = null;
        if (!TextUtils.isEmpty(request)) {
            try {
                JSONObject json = new JSONObject(request);
                if (json.has("windowId")) {
                    windowId = json.getString("windowId");
                }
            } catch (JSONException e) {
            }
        }
        // Copied to a final local so the Runnable can capture it.
        final String tempWindowId = windowId;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The reply carries the listener's boolean result and is skipped when the callback
                // is null.
                BRNWindowManager.hide(getCurrentActivity(), tempWindowId, new BRNWindowManager.IOperationWindowListener() {
                    @Override
                    public void onOperationResult(boolean result) {
                        if (callback != null) {
                            callback.invoke(RNUtil.getSuccessRsp(result));
                        }
                    }
                });
            }
        });
        BridgeLogUtil.reportEnd(getName() + "-hideRNWindow", request);
    }

    @ReactMethod
    public void showRNWindow(final String request, final Callback callback) {
        BridgeLogUtil.reportBegin(getName() + "-showRNWindow", request);
        // Parses windowId the same way as hideRNWindow, leaving it null when input is empty,
        // malformed or lacks the key.
        String windowId = null;
        if (!TextUtils.isEmpty(request)) {
            try {
                JSONObject json = new JSONObject(request);
                if (json.has("windowId")) {
                    windowId = json.getString("windowId");
                }
            } catch (JSONException e) {
            }
        }
        final String tempWindowId= windowId;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BRNWindowManager.show(getCurrentActivity(), tempWindowId, new BRNWindowManager.IOperationWindowListener() {
                    @Override
                    public void onOperationResult(boolean result) {
                        if (callback != null) {
                            callback.invoke(RNUtil.getSuccessRsp(result));
                        }
                    }
                });
                // Here the end report is logged inside the Runnable after show has been called, so
                // it is skipped entirely when no activity is attached.
                BridgeLogUtil.reportEnd(getName() + "-showRNWindow", request);
            }
        });
    }

    @ReactMethod
    public void isEmulator(String request, Callback callback) {
        // The bridge reports use the "-isRealGetModel" tag with fixed arguments rather than the
        // request. The reply wraps BRNManager.isEmulator() and is skipped when the callback is
        // null.
        BridgeLogUtil.reportBegin(getName() + "-isRealGetModel", "");
        if (callback != null) {
            callback.invoke(RNUtil.getSuccessRsp(BRNManager.newInstance().isEmulator()));
        }
        BridgeLogUtil.reportEnd(getName() + "-isRealGetModel", "success");
    }

    @ReactMethod
    public void clearFrescoMemory(String request,Callback callback){
        BridgeLogUtil.reportBegin(getName() + "clearFrescoMemory","");
        try{
            // Clears only the Fresco image pipeline's in-memory caches. Any exception while
            // getting or clearing the pipeline becomes an error reply, and neither outcome logs an
            // end report.
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            if (callback != null) {
                callback.invoke(RNUtil.getSuccessRsp());
            }
        }catch (Exception e){
            if (callback != null) {
                callback.invoke(RNUtil.getErrorRsp());
            }
        }

    }
}
