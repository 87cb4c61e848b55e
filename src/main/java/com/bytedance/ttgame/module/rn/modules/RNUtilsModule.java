/*
 * Exposes native helpers to JavaScript over the React Native bridge: toasts, AesCbcUtils
 * encryption and decryption, clearing Fresco memory caches, messages to the UnityRegisterManager
 * listener, opening web views and market URLs, bundle update checks, device and risk info, and
 * request signing through GPSDKUtil. Most methods wrap their work in BridgeLogUtil.reportBegin and
 * reportEnd, using a tag made of getName() plus a suffix. Every rejection uses code "-1". UI work
 * is posted with Activity.runOnUiThread, so the promise is often settled after reportEnd has
 * already run.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNBundleManager;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.GPSDKUtil;
import com.bytedance.react.framework.modules.BridgeLogUtil;
import com.bytedance.ttgame.module.rn.RNBaseServiceModule;
import com.bytedance.ttgame.module.rn.UnityRegisterManager;
import com.bytedance.ttgame.module.rn.utils.RNBridgeMapUtils;
import com.bytedance.ttgame.rn.utils.AesCbcUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import app.zalrolio.internal.BundleReporter;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class RNUtilsModule extends ReactContextBaseJavaModule {
    private static final String TAG = RNUtilsModule.class.getSimpleName();

    /**
     * getName returns this, so JavaScript finds the module under this name. It is also the prefix
     * of every BridgeLogUtil tag.
     */
    private static final String MODULE_NAME = "RNUtilsModule";
    /**
     * These keys are read from the decoded JSON in requestEncrypt. openWebView also requires the
     * url key.
     */
    private static final String RN_URL_KEY = "url";
    private static final String RN_TYPE_KEY = "type";
    private static final String RN_TYPE_PARAMS = "params";
    private static final String RN_TYPE_HEADERS = "headers";
    private static final String RN_CONTENT_TYPE_JSON = "isJson";

    public RNUtilsModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Shows request as a short toast and resolves true once it is shown. Empty text or a missing
     * activity rejects before anything is posted, and reportEnd is then skipped.
     */
    @ReactMethod
    public void toast(final String request, final Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-toast", request);
        if (TextUtils.isEmpty(request)) {
            promise.reject("-1", "request is empty");
            return;
        }
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("-1", "activity is null");
            return;
        }
        // runOnUiThread runs the block at once only when already on the UI thread; otherwise it
        // posts it, so reportEnd below can run before the toast appears.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(currentActivity, request, Toast.LENGTH_SHORT).show();
                promise.resolve(true);

            }
        });
        BridgeLogUtil.reportEnd(getName() + "-toast", request);
    }

    @ReactMethod
    public void openAccountManagementPanel(Promise promise) {
    }


    /**
     * Only null is turned away here; an empty string still reaches AesCbcUtils.encrypt. Any
     * exception becomes an "encode fail" rejection. reportEnd runs after both outcomes because it
     * follows the try.
     */
    @ReactMethod
    public void aesEncrypt(String rnRequest, Promise promise) {
        if (rnRequest == null) {
            BridgeLogUtil.reportError(getName() + "-aesEncrypt", "", "params is null");
            promise.reject("-1", "rnRequest is null");
            return;
        }
        BridgeLogUtil.reportBegin(getName() + "-aesEncrypt", rnRequest);
        try {
            promise.resolve(AesCbcUtils.encrypt(rnRequest));
        } catch (Exception e) {
            BridgeLogUtil.reportError(getName() + "-aesEncrypt", rnRequest, "encode fail");
            promise.reject("-1", "encode fail");
        }
        BridgeLogUtil.reportEnd(getName() + "-aesEncrypt", rnRequest);

    }

    /**
     * Works like aesEncrypt but uses AesCbcUtils.decrypt, rejecting with "decode fail" on any
     * exception.
     */
    @ReactMethod
    public void aesDecrypt(String rnRequest, Promise promise) {
        if (rnRequest == null) {
            promise.reject("-1", "rnRequest is null");
            BridgeLogUtil.reportError(getName() + "-aesDecrypt", "", "params is null");
            return;
        }
        BridgeLogUtil.reportBegin(getName() + "-aesDecrypt", rnRequest);
        try {
            promise.resolve(AesCbcUtils.decrypt(rnRequest));
        } catch (Exception e) {
            BridgeLogUtil.reportError(getName() + "-aesEncrypt", rnRequest, "decode fail");
            promise.reject("-1", "decode fail");
        }
        BridgeLogUtil.reportEnd(getName() + "-aesDecrypt", rnRequest);

    }

    /**
     * Clears only Fresco's in-memory image caches and resolves true. Any exception, including one
     * from fetching the pipeline, becomes a "clear fail" rejection.
     */
    @ReactMethod
    public void clearFrescoMemory(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "clearFrescoMemory", "");
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            promise.resolve(true);

        } catch (Exception e) {
            promise.reject("-1", "clear fail");
        }
    }


    /**
     * Builds a message from action, the params map and message, and hands it to
     * notifyUnityListener on the UI thread, then resolves true. Only action is required; a null
     * message shows as "null" in the log string.
     */
    @ReactMethod
    public void sendMessageToUnity(final String action, ReadableMap rnParams, final String message, final Promise promise) {
        if (TextUtils.isEmpty(action)) {
            promise.reject("-1", "action is null");
            BridgeLogUtil.reportError(getName() + "-sendMessageToUnity", "", "action is null");
            return;
        }
        // Used only for logging. With action "pay" and message "ok" it reads
        // "action:pay&params:<map text>&message:ok".
        final String request = "action:" + action + "&params:" + (rnParams != null ? rnParams.toString() : "") + "&message:" + message;
        BridgeLogUtil.reportBegin(getName() + "-sendMessageToUnity", request);
        // Copies the bridge map into a HashMap before posting, so the runnable uses its own copy.
        // A null map becomes an empty one.
        final Map<String, Object> paramsMap = rnParams != null ? rnParams.toHashMap() : new HashMap<String, Object>();
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            BridgeLogUtil.reportError(getName() + "-sendMessageToUnity", request, "activity is null");
            promise.reject("-1", "activity is null");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityRegisterManager.notifyUnityListener(UnityRegisterManager.produceMessage(action, paramsMap, message));
                promise.resolve(true);
            }

        });
        BridgeLogUtil.reportEnd(getName() + "-sendMessageToUnity", request);
    }

    /**
     * Takes no promise, so JavaScript never hears the outcome. A null map, a map without "url" or
     * a missing activity just returns, and only the first and last log an error.
     */
    @ReactMethod
    public void openWebView(ReadableMap rnParams) {
        if (rnParams == null) {
            BridgeLogUtil.reportError(getName() + "-openWebView", "", "params is null");
            return;
        }
        String request = rnParams.toString();
        BridgeLogUtil.reportBegin(getName() + "-openWebView", request);
        if (!rnParams.hasKey(RN_URL_KEY)) {
            return;
        }
        RNBridgeMapUtils.getString(rnParams, "title");
        final String url = RNBridgeMapUtils.getString(rnParams, RN_URL_KEY);
        // A missing orientation is sent to showWebView as "0", and 1 is sent as "1".
        final int orientation = rnParams.hasKey("orientation") ? rnParams.getInt("orientation") : 0;
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            BridgeLogUtil.reportError(getName() + "-openWebView", request, "activity is null");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BRNManager.newInstance().showWebView(getCurrentActivity(), url, String.valueOf(orientation), true);

            }
        });
        BridgeLogUtil.reportEnd(getName() + "-openWebView", request);
    }

    /**
     * Passes url to appOpenMarketUrl with the other three arguments null and resolves the number
     * 1. A missing activity and an empty url get the same "openUrlFail" rejection.
     */
    @ReactMethod
    public void openUrl(final String url, final Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-openUrl", url);
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null || TextUtils.isEmpty(url)) {
            BridgeLogUtil.reportError(getName() + "-openUrl", url, "params is null");
            promise.reject("-1", "openUrlFail");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RNBaseServiceModule.getInstance().appOpenMarketUrl(currentActivity, url, null, null, null);
                promise.resolve(1);
            }
        });
        BridgeLogUtil.reportEnd(getName() + "-openUrl", url);
    }

    /**
     * Opens a page by in_game_id through appOpenMarketUrl, with an empty url and the optional
     * nested "params" map, and resolves 1. rnParams must be non-null because hasKey is called on
     * it directly. A missing or empty id rejects.
     */
    @ReactMethod
    public void jumpPage(ReadableMap rnParams, final Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-jumpPage", "");
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            BridgeLogUtil.reportError(getName() + "-jumpPage", "", "activity is null");
            promise.reject("-1", "jumpPage");
            return;
        }
        if (!rnParams.hasKey("in_game_id")) {
            BridgeLogUtil.reportError(getName() + "-jumpPage", "", "activity is null");
            promise.reject("-1", "jumpPageFail");
            return;
        }
        final String in_game_id = rnParams.getString("in_game_id");
        if (TextUtils.isEmpty(in_game_id)) {
            BridgeLogUtil.reportError(getName() + "-jumpPage", "", "ingameID is null");
            promise.reject("-1", "jumpPage");
            return;
        }
        final HashMap params = new HashMap();
        if (rnParams.hasKey("params")) {
            ReadableMap rnMap = rnParams.getMap("params");
            if (rnMap != null) {
                params.putAll(rnMap.toHashMap());
            }
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RNBaseServiceModule.getInstance().appOpenMarketUrl(currentActivity, "", in_game_id, params, null);
                promise.resolve(1);
            }
        });
        BridgeLogUtil.reportEnd(getName() + "-jumpPage", "");
    }

    /**
     * Resolves "1" as soon as checkupdate returns, with null as its second argument, so the result
     * says nothing about whether an update exists.
     */
    @ReactMethod
    public void checkBundlePackages(final Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-checkBundlePackages", "");
        BRNBundleManager.checkupdate(RNBaseServiceModule.newVersion, null);
        promise.resolve("1");
        BridgeLogUtil.reportEnd(getName() + "-checkBundlePackages", "");
    }

    @ReactMethod
    public void getDeviceLevel(final Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-getDeviceLevel", "");
        promise.resolve(BRNManager.newInstance().getDeviceLevel());
        BridgeLogUtil.reportEnd(getName() + "-getDeviceLevel", "");
    }

    @ReactMethod
    public void getCommonRiskInfo(final Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-getCommonRiskInfo", "");
        // makeNativeMap turns the plain map into a bridge map that can cross to JavaScript.
        promise.resolve(Arguments.makeNativeMap(BRNManager.newInstance().getCommonRiskInfo()));
        BridgeLogUtil.reportEnd(getName() + "-getCommonRiskInfo", "");
    }

    /**
     * Decodes request JSON into a string map; its "params" and "headers" entries are JSON text
     * that gets decoded again. Only the exact types "get" or "post" are accepted, so "GET"
     * rejects. Empty text, or text that decodes to null, rejects before any signing and skips
     * reportEnd.
     */
    @ReactMethod
    public void requestEncrypt(String request, final Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-requestEncrypt", request);
        if (TextUtils.isEmpty(request)) {
            promise.reject("-1", "request is empty");
            return;
        }
        Map<String, String> requestMap = RNUtil.decodeFromJson(request);
        if (requestMap == null) {
            promise.reject("-1", "request is empty");
            return;
        }

        String url = requestMap.get(RN_URL_KEY);
        String type = requestMap.get(RN_TYPE_KEY);
        String paramsJ = requestMap.get(RN_TYPE_PARAMS);
        String headerJ = requestMap.get(RN_TYPE_HEADERS);

        // An absent or empty entry leaves the map null, and the branch that returns that map then
        // rejects.
        Map<String, String> params = TextUtils.isEmpty(paramsJ) ? null : RNUtil.decodeFromJson(paramsJ);
        Map<String, String> headers = TextUtils.isEmpty(headerJ) ? null : RNUtil.decodeFromJson(headerJ);
        if (requestMap.containsKey(RN_CONTENT_TYPE_JSON)) {
            try {
                Integer.parseInt(requestMap.get(RN_CONTENT_TYPE_JSON));
            } catch (NumberFormatException ignored) {
            }
        }
        // For get, the params map as it stands after signHttpGetRequest is what JavaScript gets. A
        // false result or null params rejects, and an exception is also sent to BundleReporter.
        if ("get".equals(type)) {
            try {
                boolean signOk = GPSDKUtil.signHttpGetRequest(url, params);
                if (!signOk || params == null) {
                    Log.e(TAG, "signed Err");
                    promise.reject("-1", "requestEncrypt get error");
                } else {
                    Log.e(TAG, "signed succ");
                    WritableMap writableMap = Arguments.makeNativeMap(new HashMap<String, Object>(params));
                    promise.resolve(writableMap);
                }

            } catch (Exception e) {
                promise.reject("-1", "requestEncrypt get error " + e.getMessage());
                BundleReporter.reportGpsdkSign(e.getMessage());
            }
        } else if ("post".equals(type)) {
            try {
                boolean signOk = GPSDKUtil.signHttpPostRequest(url, headers, paramsJ);
                if (!signOk || headers == null) {
                    Log.e(TAG, "signed Err");
                    promise.reject("-1", "requestEncrypt post error");
                    BundleReporter.reportGpsdkSign("signed post Err");
                } else {
                    Log.e(TAG, "signed succ");
                    WritableMap writableMap = Arguments.makeNativeMap(new HashMap<String, Object>(headers));
                    promise.resolve(writableMap);
                }

            } catch (Exception e) {
                promise.reject("-1", "requestEncrypt post error " + e.getMessage());
                BundleReporter.reportGpsdkSign(e.getMessage());
            }
        } else {
            promise.reject("-1", "requestEncrypt method error");
        }

    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
