/*
 * Connects a Unity game to the bridge layer. Unity calls the public methods with plain strings,
 * Init copies values from a JSON text into fields, and an ExtendCallbackImp built over those
 * fields answers the bridge's queries. Share requests and log reports go back to Unity as
 * reflective UnitySendMessage calls to named GameObjects, and share results return through
 * OnShareEventCallback. The sandbox flag and log listener are best set before Init so that Init's
 * logging and later log reports use them. The callback reaches the bridge only through Init.
 */
package com.weltara.sdk.gsdk.gumiho2.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.model.ShareEventCallback;
import com.bytedance.ttgame.module.rn.ExtendCallbackImp;
import com.weltara.sdk.gsdk.gumiho2.GumihoManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * GumihoSDK Unity Wrapper
 *
 */
public final class GumihoUnity {
    private static final String TAG = "GumihoUnity";

    private static volatile GumihoUnity sInstance;

    /**
     * Static, unlike the other fields, and set from the Init key gameObjectName. onShareStart uses
     * it to pick the GameObject that receives share requests.
     */
    private static String mGameObjectName;

    private String mLogReportGameObjectName;
    private String mLogReportGameObjectMethodName;
    private Activity mActivity = null;
    private ExtendCallbackImp mExtendCallbackImp = null;
    /**
     * Fields from here down are filled by Init and read live by the callback, so a later Init with
     * new JSON changes what the bridge sees without rebuilding the callback.
     */
    private String mAppId = "";
    private int mIsEmulator = -1;
    private String mServerDeviceId = "";
    private String mAccessToken = "";
    private String mRegisterCountry = "";
    private String mCustomInfo = "";
    private String mHost = "";
    private String mAppLanguage = "";
    private String mDeviceLevel = "";
    /**
     * Used as the fallback when Init's JSON lacks serverRegion; after a successful parse, the
     * previous value becomes the fallback instead.
     */
    private int mServerRegion = 20;
    private String mIID = "";
    private String mChannel = "";
    private String mAppName = "";
    private String mDeviceType = "";
    private String mUserId = "";
    private String mServerId = "";
    private String mAndroidId = "";
    private String mGAID = "";
    private String mMacAddr = "";
    private String mAppVersion = "";
    private String mIPAddr = "";
    private String mOSVer = "";
    private String mVersionCode = "";
    private String mVersionName = "";
    private String mInject = "";
    private String mHook = "";
    private String mInvalidCall = "";
    private String mRepack = "";
    private String mIsEmulator1 = "";
    private String mIsVirtualMachine = "";

    /**
     * Single pending share callback. onShareStart stores it, OnShareEventCallback delivers one
     * result and clears it, and a newer share request replaces an unanswered one.
     */
    private ShareEventCallback mShareEventCallback;

    private GumihoUnity() {
    }

    public static GumihoUnity getInstance() {
        if (null == sInstance) {
            synchronized (GumihoUnity.class) {
                if (null == sInstance) {
                    sInstance = new GumihoUnity();
                }
            }
        }

        return sInstance;
    }

    public void SetDebug(boolean isDebug) {
        GumihoManager.getInstance().setDebug(isDebug);
    }

    public void SetSandbox(boolean isSandbox) {
        GumihoManager.getInstance().setSandbox(isSandbox);
    }

    /**
     * sendLog reads this pair on every call, so it can change at any time. Both names must be
     * non-empty for anything to be forwarded.
     */
    public void SetLogReportListener(String gameObjectName, String gameObjectMethodName) {
        if (GumihoManager.getInstance().isSandbox()) {
            Log.d(TAG, "SetLogReportListener, gameObjectName: " + gameObjectName + ", gameObjectMethodName: " + gameObjectMethodName);
        }

        mLogReportGameObjectName = gameObjectName;
        mLogReportGameObjectMethodName = gameObjectMethodName;
    }

    public void Init(Activity activity, String parametersJsonStr) {
        if (null == parametersJsonStr || parametersJsonStr.isEmpty()) {
            Log.e(TAG, "Init, parametersJsonStr is null or empty");

            return;
        }

        if (GumihoManager.getInstance().isSandbox()) {
            Log.d(TAG, "Init, parametersJsonStr: " + parametersJsonStr);
        }

        try {
            JSONObject jsonObject = new JSONObject(parametersJsonStr);
            mAppId = jsonObject.optString("appId", "");
            // optString yields text even for numeric JSON values, and a missing key yields -1. A
            // non-numeric value throws into the catch below, which stops parsing there: with
            // {"appId":"a","isEmulator":"x"}, mAppId becomes "a" while every later field keeps its
            // previous value.
            mIsEmulator = Integer.parseInt(jsonObject.optString("isEmulator", "-1"));
            mServerDeviceId = jsonObject.optString("serverDeviceId", "");
            mAccessToken = jsonObject.optString("accessToken", "");
            mRegisterCountry = jsonObject.optString("registerCountry", "");
            mCustomInfo = jsonObject.optString("gumihoCustom", "");
            mHost = jsonObject.optString("gumihoHost", "");
            mAppLanguage = jsonObject.optString("appLaunage", "");
            mDeviceLevel = jsonObject.optString("deviceLevel", "");
            mGameObjectName = jsonObject.optString("gameObjectName", "");
            mServerRegion = Integer.parseInt(jsonObject.optString("serverRegion", String.valueOf(mServerRegion)));
            mIID = jsonObject.optString("iid", "");
            mChannel = jsonObject.optString("channel", "");
            mAppName = jsonObject.optString("appName", "");
            mDeviceType = jsonObject.optString("deviceType", "");
            mUserId = jsonObject.optString("userId", "");
            mServerId = jsonObject.optString("zoneId", "");
            mAndroidId = jsonObject.optString("androidId", "");
            mGAID = jsonObject.optString("GAID", "");
            mMacAddr = jsonObject.optString("macAddress", "");
            mAppVersion = jsonObject.optString("appVersion", "");
            mIPAddr = jsonObject.optString("IPAddress", "");
            mOSVer = jsonObject.optString("OSVersion", "");
            mVersionCode = jsonObject.optString("versionCode", "");
            mVersionName = jsonObject.optString("versionName", "");
            mInject = jsonObject.optString("inject", "");
            mHook = jsonObject.optString("hook", "");
            mInvalidCall = jsonObject.optString("memory_access", "");
            mRepack = jsonObject.optString("rebuild", "");
            mIsEmulator1 = jsonObject.optString("emulator", "");
            mIsVirtualMachine = jsonObject.optString("virtualapp", "");
        } catch (Throwable e) {
            Log.e(TAG, "Init, Throwable: " + e.toString());
        }

        // An empty appId ends Init here, whether the key was absent, blank or left over from a
        // parse failure before it. The fields are already overwritten, but the Activity is not
        // stored and the bridge is not initialized.
        if (null == mAppId || mAppId.isEmpty()) {
            Log.e(TAG, "Init, mAppId is null or empty");

            return;
        }

        mActivity = activity;

        // Built once and reused on repeat Init calls. This matches the bridge, which keeps the
        // first callback because GumihoManager.init ignores calls after a successful one.
        if (null == mExtendCallbackImp) {
            mExtendCallbackImp = new ExtendCallbackImp() {
                @Override
                public String getAppID() {
                    return mAppId;
                }

                @Override
                public int isEmulator() {
                    return mIsEmulator;
                }

                @Override
                public String getServerDeviceId() {
                    return mServerDeviceId;
                }

                @Override
                public String getAccessToken() {
                    return mAccessToken;
                }

                @Override
                public boolean isSanbox() {
                    return GumihoManager.getInstance().isSandbox();
                }

                @Override
                public Context getApplicatonContext() {
                    return getAppContext();
                }

                // Prefers the Activity from Init and falls back to the Application found by
                // reflection when Init received a null Activity.
                @Override
                public Context getAppContext() {
                    if (null != mActivity) {
                        return mActivity.getApplicationContext();
                    } else {
                        Log.e(TAG, "getAppContext, mActivity is null");

                        return GumihoManager.getApplication().getApplicationContext();
                    }
                }

                @Override
                public void onShareStart(Map<String, Object> map, ShareEventCallback shareEventCallback) {
                    // A null share request is answered at once with code -1. It is not sent to
                    // Unity and no callback is stored.
                    if (null == map) {
                        if (GumihoManager.getInstance().isSandbox()) {
                            Log.d(TAG, "onShareStart, map is null");
                        }

                        if (null != shareEventCallback) {
                            try {
                                HashMap<String, Object> shareResultMap = new HashMap<>();
                                shareResultMap.put("code", -1);
                                shareResultMap.put("msg", "map is null");
                                shareEventCallback.onShareResultEvent(shareResultMap);
                            } catch (Throwable e) {
                                Log.e(TAG, "onShareStart, Throwable: " + e.toString());
                            }
                        }

                        return;
                    }

                    // Stored before forwarding so OnShareEventCallback can answer it. The map
                    // reaches Unity as JSON through the OnShareStart method of the GameObject
                    // named in Init.
                    GumihoUnity.getInstance().mShareEventCallback = shareEventCallback;
                    sendMessage(mGameObjectName, "OnShareStart", map);
                }

                @Override
                public String getRegisterCountry() {
                    return mRegisterCountry;
                }

                @Override
                public String getGumihoCustom() {
                    return mCustomInfo;
                }

                // The first argument appears only in error logs. The payload is the JSON object's
                // text, or "{}" when it is null or its conversion fails, and it is dropped with an
                // error log when no log listener is set.
                @Override
                public void sendLog(String s, JSONObject jsonObject) {
                    String jsonStr = "";

                    if (null == jsonObject) {
                        Log.e(TAG, "sendLog, s: " + s + ", jsonObject is null");
                    } else {
                        try {
                            jsonStr = jsonObject.toString();
                        } catch (Throwable e) {
                            Log.e(TAG, "sendLog, s: " + s + ", jsonObject, Throwable: " + e.toString());
                        }
                    }

                    if (null == jsonStr || jsonStr.isEmpty()) {
                        jsonStr = "{}";
                    }

                    if (null == mLogReportGameObjectName || mLogReportGameObjectName.isEmpty() || null == mLogReportGameObjectMethodName || mLogReportGameObjectMethodName.isEmpty()) {
                        Log.e(TAG, "sendLog, s: " + s + ", LogReportGameObject is null or empty");

                        return;
                    }

                    sendMessage(mLogReportGameObjectName, mLogReportGameObjectMethodName, jsonStr);
                }

                @Override
                public String getGumihoHost() {
                    // A non-empty gumihoHost from Init wins; otherwise the current sandbox flag
                    // picks between a fixed sandbox host and a fixed production host.
                    if (null != mHost && !mHost.isEmpty()) {
                        return mHost;
                    } else {
                        return isSanbox() ? "https://act-sandbox.vasnssdk.com/" : "https://gsdk.vasnssdk.com/";
                    }
                }

                @Override
                public String getAppLanguage() {
                    return mAppLanguage;
                }

                @Override
                public String getDeviceLevel() {
                    return mDeviceLevel;
                }

                @Override
                public Bundle getCommonRiskInfo() {
                    // Keys with no backing value are sent as empty strings. uid and role_id both
                    // carry the user id, while aid and did reuse getAppID and getServerDeviceId.
                    Bundle bundle = new Bundle();
                    bundle.putString("iid", mIID);
                    bundle.putString("channel", mChannel);
                    bundle.putString("aid", getAppID());
                    bundle.putString("app_name", mAppName);
                    bundle.putString("device_platform", "android");
                    bundle.putString("device_type", mDeviceType);
                    bundle.putString("uid", mUserId);
                    bundle.putString("server_id", mServerId);
                    bundle.putString("role_id", mUserId);
                    bundle.putString("SSAID", mAndroidId);
                    bundle.putString("GAID", mGAID);
                    bundle.putString("MAC", mMacAddr);
                    bundle.putString("idfa", "");
                    bundle.putString("idfv", "");
                    bundle.putString("phone_active_time", "");
                    bundle.putString("system_install_time", "");
                    bundle.putString("app_install_time", "");
                    bundle.putString("app_version", mAppVersion);
                    // Whole seconds by integer division of milliseconds; for example, 5999 ms
                    // gives "5".
                    bundle.putString("time", String.valueOf(System.currentTimeMillis() / 1000));
                    bundle.putString("ip", mIPAddr);
                    bundle.putString("os_version", mOSVer);
                    bundle.putString("version_code", mVersionCode);
                    bundle.putString("version_name", mVersionName);
                    bundle.putString("did", getServerDeviceId());
                    bundle.putString("inject", mInject);
                    bundle.putString("hook", mHook);
                    bundle.putString("memory_access", mInvalidCall);
                    bundle.putString("rebuild", mRepack);
                    bundle.putString("emulator", mIsEmulator1);
                    bundle.putString("virtualapp", mIsVirtualMachine);

                    return bundle;
                }

                @Override
                public int getServerRegion() {
                    return mServerRegion;
                }

                @Override
                public boolean isLogin() {
                    // Always true, whatever user id Init received.
                    return true;
                }
            };
        }

        GumihoManager.getInstance().init(activity, mExtendCallbackImp);
    }

    /**
     * Unity returns the share result as JSON text such as {"code":"0","msg":"ok"}, which becomes a
     * map with code 0 and msg "ok" for the stored callback. The call is dropped when no share is
     * pending or the text is empty.
     */
    public void OnShareEventCallback(String rnResult) {
        if (null == mShareEventCallback) {
            if (com.weltara.sdk.gsdk.gumiho.GumihoManager.getInstance().isSandbox()) {
                Log.d(TAG, "OnShareEventCallback, mShareEventCallback is null");
            }

            return;
        }

        if (TextUtils.isEmpty(rnResult)) {
            if (com.weltara.sdk.gsdk.gumiho.GumihoManager.getInstance().isSandbox()) {
                Log.d(TAG, "OnShareEventCallback, content is null");
            }

            return;
        }

        if (com.weltara.sdk.gsdk.gumiho.GumihoManager.getInstance().isSandbox()) {
            Log.d(TAG, "OnShareEventCallback, content: " + rnResult);
        }

        try {
            JSONObject contentJson = new JSONObject(rnResult);

            int code = -1;
            String msg;

            try {
                // code may arrive as a JSON number or string, since optString gives text either
                // way. A non-numeric value is logged and leaves code at -1, and msg is still read.
                code = Integer.parseInt(contentJson.optString("code", "-1"));
            } catch (Exception e) {
                if (com.weltara.sdk.gsdk.gumiho.GumihoManager.getInstance().isSandbox()) {
                    Log.d(TAG, "OnShareEventCallback, Exception, " + e.toString());
                }
            }

            msg = contentJson.optString("msg", "");

            HashMap<String, Object> shareResultMap = new HashMap<>();
            shareResultMap.put("code", code);
            shareResultMap.put("msg", msg);
            mShareEventCallback.onShareResultEvent(shareResultMap);

            // Cleared only after a delivery that did not throw, so each pending request gets at
            // most one result. If the text is not valid JSON, the callback stays stored for a
            // later call.
            mShareEventCallback = null;
        } catch (Exception e) {
            if (com.weltara.sdk.gsdk.gumiho.GumihoManager.getInstance().isSandbox()) {
                Log.d(TAG, "OnShareEventCallback, Exception, " + e.toString());
            }
        }
    }

    /**
     * Converts through JSONObject's map constructor; if that throws, the error is logged and an
     * empty string is returned.
     */
    private static String getJsonFromHashMap(Map<String, Object> map) {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject(map);
            result = jsonObject.toString();
        } catch (Throwable e) {
            Log.e(TAG, "getJsonFromHashMap, JsonParse Throwable: " + e.toString());
        }

        if (null == result) {
            result = "{}";
        }

        return result;
    }

    private static void sendMessage(String gameObjectName, String gameObjectMethodName, Map<String, Object> map) {
        String result = getJsonFromHashMap(map);
        sendMessage(gameObjectName, gameObjectMethodName, result);
    }

    /**
     * UnityPlayer is looked up by name at run time, so this class needs no compile-time Unity
     * dependency. UnitySendMessage is static, so the Class object passed as receiver is ignored.
     * Any failure, including Unity being absent, is only logged, and the caller gets no signal
     * that the message was lost.
     */
    private static void sendMessage(String gameObjectName, String gameObjectMethodName, String content) {
        if (null == content) {
            content = "{}";
        }

        try {
            Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
            if (null != c) {
                Method m = c.getDeclaredMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
                m.invoke(c, gameObjectName, gameObjectMethodName, content);
            }
        } catch (Throwable e) {
            Log.e(TAG, "sendMessage, Throwable: " + e.toString());
        }
    }
}
