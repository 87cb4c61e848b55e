/*
 * Handles share requests from JavaScript. shareContent hands the request to shareFromReject, which
 * checks the input and the current activity and takes out the nested content map. It then converts
 * that map on the UI thread with ReactMapConverter and starts the share through
 * BRNManager.startShare. The promise is rejected only while the input is being checked. After
 * startShare is called, the outcome comes back through the callback and is always resolved as a
 * result map, with an error map built when the result is null.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.model.ShareEventCallback;
import com.bytedance.react.framework.modules.BridgeLogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import app.zalrolio.internal.ReactMapConverter;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

@ReactModule(name = RNShareModule.MODULE_NAME)
public class RNShareModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "RNShareModule";

    public RNShareModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void share(ReadableMap map, Promise promise) {
        promise.reject("0", "no impl");
    }

    @ReactMethod
    public void shareContent(final ReadableMap shareContentModel, boolean fromNative, final Promise promise) {
        shareFromReject(shareContentModel, promise);
    }

    /**
     * Expects a map shaped like {shareContentModel: {...}}. It checks for a null argument, then
     * for a missing activity, then for the nested key, and each failure rejects with "-2" and
     * reports an error.
     */
    public void shareFromReject(final ReadableMap shareContentModel, final Promise promise) {
        if (shareContentModel == null) {
            promise.reject("-2", "content is null");
            BridgeLogUtil.reportError(getName() + "-shareContent", "", "content is null");
            return;
        }
        if (getCurrentActivity() == null) {
            promise.reject("-2", "activity is null");
            BridgeLogUtil.reportError(getName() + "-shareContent", "", "activity is null");
            return;
        }
        // hasKey is tested before getMap, so a missing key is reported as "content is null"
        // instead of being read.
        if (!shareContentModel.hasKey("shareContentModel")
                || shareContentModel.getMap("shareContentModel") == null) {
            promise.reject("-2", "content is null");
            BridgeLogUtil.reportError(getName() + "-shareContent", "", "shareContentModel is null");
            return;
        }
        final ReadableMap shareContent = shareContentModel.getMap("shareContentModel");
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("-1", "share faile");
            return;
        }
        // startShare is called from the UI thread, and the promise is settled later from its
        // callback, not when this method returns.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ReactMapConverter.toJavaMap converts the content to the map that startShare expects.
                Map<String, Object> shareMap = ReactMapConverter.toJavaMap(shareContent);
                BRNManager.newInstance().startShare(shareMap, new ShareEventCallback() {
                    @Override
                    public void onShareResultEvent(HashMap<String, Object> result) {
                        // This empty map is the fallback. If ReactMapConverter.toWritableMap throws, it is still resolved, so
                        // the promise is never left pending.
                        WritableMap resultMap = Arguments.createMap();
                        // When there is a result, it is converted back for the bridge.
                        if (result != null) {
                            try {
                                resultMap = ReactMapConverter.toWritableMap(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the result is null, a map with code -10003, detailErrorCode
                            // -9999, an errorMsg and a nested shareResult is built, so JavaScript
                            // still receives a result with a code it can check.
                            BridgeLogUtil.reportError(RNShareModule.this.getName() + "-share", "", "result is null");
                            WritableMap resultInner = Arguments.createMap();
                            resultInner.putInt("code", -10003);
                            resultInner.putString("message", "分享发生未知错误，结果返回为空");
                            resultMap.putMap("shareResult", resultInner);
                            resultMap.putInt("code", -10003);
                            resultMap.putInt("detailErrorCode", -9999);
                            resultMap.putString("errorMsg", "result is null");
                        }

                        promise.resolve(resultMap);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void getBindCode(final Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "getClipCodeInfo", "");
        WritableMap result = Arguments.createMap();
        promise.resolve(result);
    }
}
