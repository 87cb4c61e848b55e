/*
 * Bridges a Unity game to a native activity-page module driven by GumihoManager, turning the
 * game's calls into manager calls and the manager's callbacks into Unity messages. Init parses a
 * JSON string into the singleton's fields, and one lazily built ExtendCallbackImp reads those
 * fields live whenever the module asks for app, device or host data. Each public call wraps its
 * results as a JSON string and sends it with sendMessage to a GameObject and method named by the
 * caller, or to the GameObject named in Init. Sharing is a round trip: onShareStart stores the
 * module's callback, notifies Unity, and OnShareEventCallback later completes and clears it.
 * SetSandbox should precede the other calls, because most debug logging is gated on the sandbox
 * flag.
 */
package com.weltara.sdk.gsdk.gumiho.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.core.BRNBundleListener;
import com.bytedance.react.framework.model.ShareEventCallback;
import com.bytedance.ttgame.module.rn.ExtendCallbackImp;
import com.bytedance.ttgame.module.rn.listener.ActivityNotify;
import com.bytedance.ttgame.module.rn.listener.GumihoActivityListener;
import com.bytedance.ttgame.module.rn.listener.GumihoDataListener;
import com.bytedance.ttgame.module.rn.listener.GumihoNotifyListener;
import com.bytedance.ttgame.module.rn.listener.GumihoPageListener;
import com.bytedance.ttgame.module.rn.listener.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.listener.UnityMessage;
import com.bytedance.ttgame.rn.market.IFissionUrlListener;
import com.weltara.sdk.gsdk.gumiho.GumihoManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton; all state lives in instance fields plus the static GameObject name, and
 * the module sees that state only through the one ExtendCallbackImp that Init builds.
 */
public final class GumihoUnity {
    private static final String TAG = "GumihoUnity";
    private Activity mActivity = null;
    private ExtendCallbackImp mExtendCallbackImp = null;
    /**
     * GameObject and method that receive the module's sendLog reports; both must be non-empty or
     * the reports are only written to logcat.
     */
    private String mLogReportGameObjectName;
    private String mLogReportGameObjectMethodName;
    /**
     * Holds at most one pending share request: set in onShareStart and cleared once
     * OnShareEventCallback delivers a parsed result, so a second share start before completion
     * overwrites the first callback.
     */
    private ShareEventCallback mShareEventCallback;
    private String mAppId = "";
    /**
     * Stays -1 unless Init supplies a parsable "isEmulator" value; it is returned as-is by
     * ExtendCallbackImp.isEmulator.
     */
    private int mIsEmulator = -1;
    private String mServerDeviceId = "";
    private String mAccessToken = "";
    private String mRegisterCountry = "";
    private String mCustomInfo = "";
    private String mHost = "";
    private String mAppLanguage = "";
    private String mDeviceLevel = "";
    /**
     * Static and set only in Init; OnShareStart and the fission URL callback are addressed to this
     * GameObject, so it is null until Init has parsed a parameters string.
     */
    private static String mGameObjectName;
    /**
     * Default region used when the Init JSON has no "serverRegion"; because Init passes the
     * current value as the fallback, a later Init without the key keeps the previously parsed
     * region.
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
    /**
     * These six strings are copied verbatim from Init keys into getCommonRiskInfo under the same
     * key names the JSON used, for example "memory_access" read into mInvalidCall and written back
     * as "memory_access".
     */
    private String mInject = "";
    private String mHook = "";
    private String mInvalidCall = "";
    private String mRepack = "";
    private String mIsEmulator1 = "";
    private String mIsVirtualMachine = "";
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * constructed instance.
     */
    private static volatile GumihoUnity sInstance;

    private GumihoUnity() {
    }

    /**
     * Double-checked locking: the unsynchronized first test avoids taking the class lock once the
     * instance exists, and the second test inside the lock stops two racing threads from each
     * creating one.
     */
    public static GumihoUnity getInstance() {
        if (sInstance == null) {
            synchronized(GumihoUnity.class) {
                if (sInstance == null) {
                    sInstance = new GumihoUnity();
                }
            }
        }

        return sInstance;
    }

    /**
     * Pure pass-through; the debug flag is kept by GumihoManager, not here.
     */
    public void SetDebug(boolean enable) {
        GumihoManager.getInstance().setDebug(enable);
    }

    /**
     * The sandbox flag gates nearly every Log.d in this class and picks the default host in
     * getGumihoHost, so setting it before Init makes Init's parameter dump visible.
     */
    public void SetSandbox(boolean isSandbox) {
        GumihoManager.getInstance().setSandbox(isSandbox);
    }

    /**
     * Only records the target; it takes effect on the next sendLog call from the module, so it may
     * be called before or after Init.
     */
    public void SetLogReportListener(String gameObjectName, String gameObjectMethodName) {
        if (GumihoManager.getInstance().isSandbox()) {
            Log.d("GumihoUnity", "SetLogReportListener, gameObjectName: " + gameObjectName + ", gameObjectMethodName: " + gameObjectMethodName);
        }

        this.mLogReportGameObjectName = gameObjectName;
        this.mLogReportGameObjectMethodName = gameObjectMethodName;
    }

    /**
     * Nothing reaches GumihoManager unless the string is non-empty and yields a non-empty "appId";
     * on success the manager is initialised and then given the user and zone ids as game config,
     * in that order.
     */
    public void Init(final Activity activity, String parametersJsonStr) {
        if (parametersJsonStr != null && !parametersJsonStr.isEmpty()) {
            if (GumihoManager.getInstance().isSandbox()) {
                Log.d("GumihoUnity", "Init, parametersJsonStr: " + parametersJsonStr);
            }

            try {
                // Keys missing from the JSON fall back to "" or the stated default; optString also
                // turns numbers into text, so {"serverRegion":5} and {"serverRegion":"5"} both
                // give 5.
                JSONObject parameters = new JSONObject(parametersJsonStr);
                this.mAppId = parameters.optString("appId", "");
                // A non-numeric value throws here and jumps to the catch, leaving this field and
                // every field after it at their previous values, while appId above is already set.
                this.mIsEmulator = Integer.parseInt(parameters.optString("isEmulator", "-1"));
                this.mServerDeviceId = parameters.optString("serverDeviceId", "");
                this.mAccessToken = parameters.optString("accessToken", "");
                this.mRegisterCountry = parameters.optString("registerCountry", "");
                this.mCustomInfo = parameters.optString("gumihoCustom", "");
                this.mHost = parameters.optString("gumihoHost", "");
                this.mAppLanguage = parameters.optString("appLaunage", "");
                this.mDeviceLevel = parameters.optString("deviceLevel", "");
                // Written to the static field, so every instance callback that uses
                // mGameObjectName sees the latest Init.
                mGameObjectName = parameters.optString("gameObjectName", "");
                this.mServerRegion = Integer.parseInt(parameters.optString("serverRegion", String.valueOf(this.mServerRegion)));
                this.mIID = parameters.optString("iid", "");
                this.mChannel = parameters.optString("channel", "");
                this.mAppName = parameters.optString("appName", "");
                this.mDeviceType = parameters.optString("deviceType", "");
                this.mUserId = parameters.optString("userId", "");
                // The JSON key "zoneId" fills mServerId, which becomes "server_id" in the risk
                // bundle and the second id passed to updateGameConfig.
                this.mServerId = parameters.optString("zoneId", "");
                this.mAndroidId = parameters.optString("androidId", "");
                this.mGAID = parameters.optString("GAID", "");
                this.mMacAddr = parameters.optString("macAddress", "");
                this.mAppVersion = parameters.optString("appVersion", "");
                this.mIPAddr = parameters.optString("IPAddress", "");
                this.mOSVer = parameters.optString("OSVersion", "");
                this.mVersionCode = parameters.optString("versionCode", "");
                this.mVersionName = parameters.optString("versionName", "");
                this.mInject = parameters.optString("inject", "");
                this.mHook = parameters.optString("hook", "");
                this.mInvalidCall = parameters.optString("memory_access", "");
                this.mRepack = parameters.optString("rebuild", "");
                this.mIsEmulator1 = parameters.optString("emulator", "");
                this.mIsVirtualMachine = parameters.optString("virtualapp", "");
            } catch (Throwable e) {
                Log.e("GumihoUnity", "Init, Throwable: " + e.toString());
            }

            // Checks the field rather than the parse result, so if parsing failed before "appId"
            // but an earlier Init had set it, the old id is reused.
            if (this.mAppId != null && !this.mAppId.isEmpty()) {
                // Replaced on every successful Init; getAppContext reads it at call time, so the
                // module always gets the latest activity's application context.
                this.mActivity = activity;
                // Built only once: repeated Init calls reuse the same object, and because every
                // getter reads the outer fields live, the new values still reach the module.
                if (this.mExtendCallbackImp == null) {
                    this.mExtendCallbackImp = new ExtendCallbackImp() {
                        public String getAppID() {
                            return GumihoUnity.this.mAppId;
                        }

                        public int isEmulator() {
                            return GumihoUnity.this.mIsEmulator;
                        }

                        public String getServerDeviceId() {
                            return GumihoUnity.this.mServerDeviceId;
                        }

                        public String getAccessToken() {
                            return GumihoUnity.this.mAccessToken;
                        }

                        // Reads GumihoManager's flag on each call rather than caching it, so a
                        // later SetSandbox changes the answer.
                        public boolean isSanbox() {
                            return GumihoManager.getInstance().isSandbox();
                        }

                        // Both context getters end up in getAppContext, so they always return the
                        // same object.
                        public Context getApplicatonContext() {
                            return this.getAppContext();
                        }

                        // mActivity is assigned only in Init, so the fallback to GumihoManager's
                        // Application runs only when Init was handed a null activity.
                        public Context getAppContext() {
                            if (GumihoUnity.this.mActivity != null) {
                                return GumihoUnity.this.mActivity.getApplicationContext();
                            } else {
                                Log.e("GumihoUnity", "getAppContext, mActivity is null");
                                return GumihoManager.getApplication().getApplicationContext();
                            }
                        }

                        // A null map is answered at once with code -1 and never reaches Unity;
                        // otherwise the callback is parked in mShareEventCallback and Unity's
                        // OnShareStart gets the map as JSON, to be answered later through
                        // OnShareEventCallback.
                        public void onShareStart(Map<String, Object> map, ShareEventCallback callback) {
                            if (map == null) {
                                if (GumihoManager.getInstance().isSandbox()) {
                                    Log.d("GumihoUnity", "onShareStart, map is null");
                                }

                                if (callback != null) {
                                    try {
                                        HashMap<String, Object> result = new HashMap<>();
                                        result.put("code", -1);
                                        result.put("msg", "map is null");
                                        callback.onShareResultEvent(result);
                                    } catch (Throwable e) {
                                        Log.e("GumihoUnity", "onShareStart, Throwable: " + e.toString());
                                    }
                                }

                            } else {
                                // Uses the singleton rather than the enclosing instance; since
                                // getInstance always returns the one instance, both refer to the
                                // same field.
                                GumihoUnity.getInstance().mShareEventCallback = callback;
                                GumihoUnity.sendMessage(GumihoUnity.mGameObjectName, "OnShareStart", map);
                            }
                        }

                        public String getRegisterCountry() {
                            return GumihoUnity.this.mRegisterCountry;
                        }

                        public String getGumihoCustom() {
                            return GumihoUnity.this.mCustomInfo;
                        }

                        // The JSON payload is sent without the tag string s, which appears only in
                        // logcat; a null object or a failed toString sends "{}" instead.
                        public void sendLog(String s, JSONObject jsonObject) {
                            String msg = "";
                            if (jsonObject == null) {
                                Log.e("GumihoUnity", "sendLog, s: " + s + ", jsonObject is null");
                            } else {
                                try {
                                    msg = jsonObject.toString();
                                } catch (Throwable e) {
                                    Log.e("GumihoUnity", "sendLog, s: " + s + ", jsonObject, Throwable: " + e.toString());
                                }
                            }

                            if (msg == null || msg.isEmpty()) {
                                msg = "{}";
                            }

                            // Both names must be non-null and non-empty; otherwise the payload is
                            // dropped and only the tag string is logged.
                            if (GumihoUnity.this.mLogReportGameObjectName != null && !GumihoUnity.this.mLogReportGameObjectName.isEmpty() && GumihoUnity.this.mLogReportGameObjectMethodName != null && !GumihoUnity.this.mLogReportGameObjectMethodName.isEmpty()) {
                                GumihoUnity.sendMessage(GumihoUnity.this.mLogReportGameObjectName, GumihoUnity.this.mLogReportGameObjectMethodName, msg);
                            } else {
                                Log.e("GumihoUnity", "sendLog, s: " + s + ", LogReportGameObject is null or empty");
                            }

                        }

                        public String getGumihoHost() {
                            // An explicit "gumihoHost" from Init wins; otherwise the choice
                            // between the sandbox and production default hosts is made from the
                            // sandbox flag at call time.
                            return GumihoUnity.this.mHost != null && !GumihoUnity.this.mHost.isEmpty() ? GumihoUnity.this.mHost : (this.isSanbox() ? "https://act-sandbox.vasnssdk.com/" : "https://gsdk.vasnssdk.com/");
                        }

                        public String getAppLanguage() {
                            return GumihoUnity.this.mAppLanguage;
                        }

                        public String getDeviceLevel() {
                            return GumihoUnity.this.mDeviceLevel;
                        }

                        // A new Bundle is built on every call from the current fields, so values
                        // from a later Init appear in later bundles; keys with no source here are
                        // filled with empty strings rather than left out.
                        public Bundle getCommonRiskInfo() {
                            Bundle bundle = new Bundle();
                            bundle.putString("iid", GumihoUnity.this.mIID);
                            bundle.putString("channel", GumihoUnity.this.mChannel);
                            // aid and did come through the callback's own getters, so they follow
                            // the same fields as getAppID and getServerDeviceId.
                            bundle.putString("aid", this.getAppID());
                            bundle.putString("app_name", GumihoUnity.this.mAppName);
                            bundle.putString("device_platform", "android");
                            bundle.putString("device_type", GumihoUnity.this.mDeviceType);
                            // mUserId fills both "uid" and "role_id".
                            bundle.putString("uid", GumihoUnity.this.mUserId);
                            bundle.putString("server_id", GumihoUnity.this.mServerId);
                            bundle.putString("role_id", GumihoUnity.this.mUserId);
                            bundle.putString("SSAID", GumihoUnity.this.mAndroidId);
                            bundle.putString("GAID", GumihoUnity.this.mGAID);
                            bundle.putString("MAC", GumihoUnity.this.mMacAddr);
                            bundle.putString("idfa", "");
                            bundle.putString("idfv", "");
                            bundle.putString("phone_active_time", "");
                            bundle.putString("system_install_time", "");
                            bundle.putString("app_install_time", "");
                            bundle.putString("app_version", GumihoUnity.this.mAppVersion);
                            // Unix time in whole seconds, truncated: 1234567 ms gives "1234".
                            bundle.putString("time", String.valueOf(System.currentTimeMillis() / 1000L));
                            bundle.putString("ip", GumihoUnity.this.mIPAddr);
                            bundle.putString("os_version", GumihoUnity.this.mOSVer);
                            bundle.putString("version_code", GumihoUnity.this.mVersionCode);
                            bundle.putString("version_name", GumihoUnity.this.mVersionName);
                            bundle.putString("did", this.getServerDeviceId());
                            bundle.putString("inject", GumihoUnity.this.mInject);
                            bundle.putString("hook", GumihoUnity.this.mHook);
                            bundle.putString("memory_access", GumihoUnity.this.mInvalidCall);
                            bundle.putString("rebuild", GumihoUnity.this.mRepack);
                            bundle.putString("emulator", GumihoUnity.this.mIsEmulator1);
                            bundle.putString("virtualapp", GumihoUnity.this.mIsVirtualMachine);
                            return bundle;
                        }

                        public int getServerRegion() {
                            return GumihoUnity.this.mServerRegion;
                        }

                        // Always reports a logged-in user, whatever state the game is in.
                        public boolean isLogin() {
                            return true;
                        }
                    };
                }

                // The manager must be initialised with the callback before the game config is
                // pushed, since updateGameConfig runs straight after on the same activity.
                GumihoManager.getInstance().init(activity, this.mExtendCallbackImp);
                // This overload takes ids directly, unlike UpdateGameConfig below, which passes a
                // raw JSON string; the last two arguments are always empty here.
                GumihoManager.getInstance().updateGameConfig(activity, this.mUserId, this.mServerId, "", "");
            } else {
                Log.e("GumihoUnity", "Init, mAppId is null or empty");
            }

        } else {
            Log.e("GumihoUnity", "Init, parametersJsonStr is null or empty");
        }
    }

    /**
     * The outcome reaches Unity only as the bare strings "success" or "fail"; the failure message
     * from the manager is dropped.
     */
    public void InitRNBundle(final String gameObjectName, final String gameObjectMethodName) {
        if (GumihoManager.getInstance().isSandbox()) {
            Log.d("GumihoUnity", "InitRNBundle");
        }

        GumihoManager.getInstance().InitRNBundle(new BRNBundleListener() {
            public void onSuccess() {
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, "success");
            }

            public void onFailed(String msg) {
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, "fail");
            }
        });
    }

    /**
     * Unlike Init, the JSON is not parsed here; GumihoManager receives the raw string, and null or
     * empty input is only logged.
     */
    public void UpdateGameConfig(Activity activity, String gameConfigJSON) {
        if (gameConfigJSON != null && !gameConfigJSON.isEmpty()) {
            if (GumihoManager.getInstance().isSandbox()) {
                Log.d("GumihoUnity", "UpdateGameConfig, parametersJsonStr: " + gameConfigJSON);
            }

            GumihoManager.getInstance().updateGameConfig(activity, gameConfigJSON);
        } else {
            Log.e("GumihoUnity", "UpdateGameConfig, parametersJsonStr is null or empty");
        }
    }

    /**
     * Results reach Unity as an envelope {"resultFunc":..., "msg":...} where msg is itself a JSON
     * array encoded as a string, so the Unity side must parse twice.
     */
    public void GetSceneData(Activity activity, String sceneIds, final String gameObjectName, final String gameObjectMethodName) {
        GumihoDataListener dataListener = new GumihoDataListener() {
            public void onSuccess(List<Map<String, String>> resultList) {
                String jsonRsp = "";

                Map jsonObj;
                try {
                    // A null or empty list gives "[]"; if anything in this block throws, jsonRsp
                    // stays "" and the onSuccess envelope is still sent with an empty msg.
                    if (resultList != null && resultList.size() != 0) {
                        JSONArray jsonArray = new JSONArray();
                        Iterator iterator = resultList.iterator();

                        while(iterator.hasNext()) {
                            Map<String, String> map = (Map)iterator.next();
                            // Only keys with non-null values are copied, and "sence_id" is renamed
                            // to "sceneId"; for example {activityId:"7", sence_id:"3", other:"x"}
                            // becomes {"activityId":"7","sceneId":"3"}, with other keys dropped.
                            jsonObj = new HashMap();
                            if (map.get("activityId") != null) {
                                jsonObj.put("activityId", map.get("activityId"));
                            }

                            if (map.get("activityUrl") != null) {
                                jsonObj.put("activityUrl", map.get("activityUrl"));
                            }

                            if (map.get("inGameId") != null) {
                                jsonObj.put("inGameId", map.get("inGameId"));
                            }

                            if (map.get("sence_id") != null) {
                                jsonObj.put("sceneId", map.get("sence_id"));
                            }

                            // A single entry that fails to convert is skipped, and the rest of the
                            // list is still sent.
                            try {
                                jsonArray.put(new JSONObject(jsonObj));
                            } catch (Throwable e) {
                                Log.e("GumihoUnity", "GetSceneData JsonArray Add JsonObject Exception: " + e);
                            }
                        }

                        jsonRsp = jsonArray.toString();
                    } else {
                        jsonRsp = "[]";
                    }
                } catch (Throwable e) {
                    Log.e("GumihoUnity", "GetSceneData JsonArray toString Exception: " + e);
                }

                // The local is reused for the envelope after the list has been encoded into
                // jsonRsp.
                jsonObj = new HashMap();
                jsonObj.put("resultFunc", "onSuccess");
                jsonObj.put("msg", jsonRsp);
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
            }

            // Failure carries no detail; Unity only sees resultFunc "onFailed".
            public void onFailed() {
                Map<String, Object> jsonObj = new HashMap();
                jsonObj.put("resultFunc", "onFailed");
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
            }
        };
        GumihoManager.getInstance().getSceneData(activity, sceneIds, dataListener);
    }

    /**
     * The boolean comes straight from GumihoManager; the listener then relays up to three
     * lifecycle events, each tagged with resultFunc, and only onWindowCreated adds the "windowId"
     * field.
     */
    public boolean AppOpenMarketUrl(final Activity activity, String inGameId, String height, String width, final String gameObjectName, final String gameObjectMethodName) {
        return GumihoManager.getInstance().appOpenMarketUrl(activity, inGameId, height, width, new GumihoPageListener() {
            public void onWindowCreated(String id) {
                if (GumihoManager.getInstance().isSandbox()) {
                    Log.d("GumihoUnity", "AppOpenMarketUrl, onWindowCreated: " + id);
                }

                Map<String, Object> jsonObj = new HashMap();
                jsonObj.put("resultFunc", "onWindowCreated");
                jsonObj.put("windowId", id);
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
            }

            public void onPageCreated() {
                if (GumihoManager.getInstance().isSandbox()) {
                    Log.d("GumihoUnity", "AppOpenMarketUrl, onPageCreated");
                }

                Map<String, Object> jsonObj = new HashMap();
                jsonObj.put("resultFunc", "onPageCreated");
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
            }

            public void onFailed() {
                if (GumihoManager.getInstance().isSandbox()) {
                    Log.w("GumihoUnity", "AppOpenMarketUrl, onFailed");
                }

                Map<String, Object> jsonObj = new HashMap();
                jsonObj.put("resultFunc", "onFailed");
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
            }
        });
    }

    /**
     * Each UnityMessage becomes {"action","message","params"}, with params nested as a JSON object
     * and omitted when absent; a null message sends nothing.
     */
    public void RegisterRNUnityNotificationListener(final String gameObjectName, final String gameObjectMethodName) {
        GumihoManager.getInstance().registerUNUnityNotificationListener(new IUnityNotificationListener() {
            public void OnUnityRegisterUpdateListener(UnityMessage message) {
                if (message != null) {
                    Map<String, Object> jsonObj = new HashMap();
                    jsonObj.put("action", message.getAction());
                    jsonObj.put("message", message.getMessage());
                    if (message.getParams() != null) {
                        jsonObj.put("params", new JSONObject(message.getParams()));
                    }

                    String jsonRsp = "";

                    // If encoding fails, "" is sent as-is, because sendMessage replaces only null
                    // with "{}".
                    try {
                        jsonRsp = (new JSONObject(jsonObj)).toString();
                    } catch (Throwable e) {
                        Log.e("GumihoUnity", "OnUnityRegisterUpdateListener, JsonParse Throwable: " + e.toString());
                    }

                    GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonRsp);
                }
            }
        });
    }

    /**
     * Listens through GumihoActivityListener.onMarketListGet and applies the same field filtering
     * and "sence_id" to "sceneId" renaming as GetSceneData, but sends the bare array string with
     * no resultFunc envelope.
     */
    public void OpenFaceVerify(Activity activity, String parameters, final String gameObjectName, final String gameObjectMethodName) {
        GumihoActivityListener callback = new GumihoActivityListener() {
            public void onMarketListGet(List<Map<String, String>> resultList) {
                String jsonRsp = "";

                Map map;
                try {
                    // A null or empty list gives "[]", and an exception in this block leaves "" to
                    // be sent.
                    if (resultList != null && resultList.size() != 0) {
                        JSONArray jsonArray = new JSONArray();
                        Iterator iterator = resultList.iterator();

                        while(iterator.hasNext()) {
                            map = (Map)iterator.next();
                            HashMap jsonObj = new HashMap();
                            if (map.get("activityId") != null) {
                                jsonObj.put("activityId", map.get("activityId"));
                            }

                            if (map.get("activityUrl") != null) {
                                jsonObj.put("activityUrl", map.get("activityUrl"));
                            }

                            if (map.get("inGameId") != null) {
                                jsonObj.put("inGameId", map.get("inGameId"));
                            }

                            if (map.get("sence_id") != null) {
                                jsonObj.put("sceneId", map.get("sence_id"));
                            }

                            try {
                                jsonArray.put(new JSONObject(jsonObj));
                            } catch (Throwable e) {
                                Log.e("GumihoUnity", "OpenFaceVerify JsonArray Add JsonObject Exception: " + e);
                            }
                        }

                        jsonRsp = jsonArray.toString();
                    } else {
                        jsonRsp = "[]";
                    }
                } catch (Throwable e) {
                    Log.e("GumihoUnity", "OpenFaceVerify JsonArray toString Exception: " + e);
                }

                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonRsp);
            }
        };
        GumihoManager.getInstance().openFaceVerify(activity, parameters, callback);
    }

    /**
     * A null or empty result list sends nothing to Unity, so only a non-empty success or an
     * onFailed produces a message.
     */
    public void QueryActivityNotifyById(Activity activity, String inGameId, final String gameObjectName, final String gameObjectMethodName) {
        GumihoNotifyListener notifyListener = new GumihoNotifyListener() {
            public void onSuccess(List<ActivityNotify> notifyList) {
                if (notifyList != null && notifyList.size() != 0) {
                    String jsonRsp = "";

                    try {
                        JSONArray jsonArray = new JSONArray();
                        Iterator iterator = notifyList.iterator();

                        while(iterator.hasNext()) {
                            ActivityNotify activityNotify = (ActivityNotify)iterator.next();
                            HashMap jsonObj = new HashMap();
                            // Only id keeps its own type; type, count and custom are converted
                            // with String.valueOf, so a count of 3 arrives as "3".
                            jsonObj.put("id", activityNotify.id);
                            // The three reads through notify sit outside the inner try, so an
                            // exception here ends the whole loop in the outer catch, and onSuccess
                            // is then sent with msg "".
                            jsonObj.put("type", String.valueOf(activityNotify.notify.type));
                            jsonObj.put("count", String.valueOf(activityNotify.notify.count));
                            jsonObj.put("custom", String.valueOf(activityNotify.notify.custom));

                            try {
                                jsonArray.put(new JSONObject(jsonObj));
                            } catch (Throwable e) {
                                Log.e("GumihoUnity", "QueryActivityNotifyById JsonArray Add JsonObject Exception: " + e);
                            }
                        }

                        jsonRsp = jsonArray.toString();
                    } catch (Throwable e) {
                        Log.e("GumihoUnity", "QueryActivityNotifyById JsonArray toString Exception: " + e);
                    }

                    Map<String, Object> jsonObj = new HashMap();
                    jsonObj.put("resultFunc", "onSuccess");
                    jsonObj.put("msg", jsonRsp);
                    GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
                }
            }

            public void onFailed() {
                Map<String, Object> jsonObj = new HashMap();
                jsonObj.put("resultFunc", "onFailed");
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
            }
        };
        GumihoManager.getInstance().queryActivityNotifyById(activity, inGameId, notifyListener);
    }

    /**
     * Same flow and encoding as QueryActivityNotifyById; only the manager call differs, taking a
     * type instead of an in-game id.
     */
    public void QueryActivityNotifyByType(Activity activity, String type, final String gameObjectName, final String gameObjectMethodName) {
        GumihoNotifyListener notifyListener = new GumihoNotifyListener() {
            public void onSuccess(List<ActivityNotify> notifyList) {
                if (notifyList != null && notifyList.size() != 0) {
                    String jsonRsp = "";

                    try {
                        JSONArray jsonArray = new JSONArray();
                        Iterator iterator = notifyList.iterator();

                        while(iterator.hasNext()) {
                            ActivityNotify activityNotify = (ActivityNotify)iterator.next();
                            HashMap jsonObj = new HashMap();
                            jsonObj.put("id", activityNotify.id);
                            jsonObj.put("type", String.valueOf(activityNotify.notify.type));
                            jsonObj.put("count", String.valueOf(activityNotify.notify.count));
                            jsonObj.put("custom", String.valueOf(activityNotify.notify.custom));

                            try {
                                jsonArray.put(new JSONObject(jsonObj));
                            } catch (Throwable e) {
                                Log.e("GumihoUnity", "QueryActivityNotifyByType JsonArray Add JsonObject Exception: " + e);
                            }
                        }

                        jsonRsp = jsonArray.toString();
                    } catch (Throwable e) {
                        Log.e("GumihoUnity", "QueryActivityNotifyByType JsonArray toString Exception: " + e);
                    }

                    Map<String, Object> jsonObj = new HashMap();
                    jsonObj.put("resultFunc", "onSuccess");
                    jsonObj.put("msg", jsonRsp);
                    GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
                }
            }

            public void onFailed() {
                Map<String, Object> jsonObj = new HashMap();
                jsonObj.put("resultFunc", "onFailed");
                GumihoUnity.sendMessage(gameObjectName, gameObjectMethodName, jsonObj);
            }
        };
        GumihoManager.getInstance().queryActivityNotifyByType(activity, type, notifyListener);
    }

    /**
     * The result goes to the GameObject named in Init, not to a caller-supplied target, and is the
     * raw URL string rather than JSON.
     */
    public void GetFissionUrl() {
        IFissionUrlListener fissionUrlListener = new IFissionUrlListener() {
            public void onSuccess(String url) {
                if (GumihoManager.getInstance().isSandbox()) {
                    Log.d("GumihoUnity", "GetFissionUrl, IFissionUrlListener, onSuccess," + url);
                }

                GumihoUnity.sendMessage(GumihoUnity.mGameObjectName, "OnGetFissionUrlCallback", url);
            }

            // A failure is only logged, and only in sandbox; Unity receives no message.
            public void onFailed(String error) {
                if (GumihoManager.getInstance().isSandbox()) {
                    Log.d("GumihoUnity", "GetFissionUrl, IFissionUrlListener, onFailed," + error);
                }

            }
        };
        GumihoManager.getInstance().getFissionUrl(fissionUrlListener);
    }

    /**
     * Pass-through with no validation; the strings are forwarded unchanged to GumihoManager.
     */
    public void SendEventToRN(Activity activity, String biz, String action, String data) {
        GumihoManager.getInstance().sendEventToRN(activity, biz, action, data);
    }

    /**
     * Pass-through to GumihoManager.popAllWindow; no result is reported back to Unity.
     */
    public void CloseAllPage(Activity activity) {
        GumihoManager.getInstance().popAllWindow(activity);
    }

    /**
     * Completes the share started in onShareStart; expects JSON such as {"code":"0","msg":"ok"},
     * and with no pending callback or an empty string the call does nothing.
     */
    public void OnShareEventCallback(String msg) {
        if (this.mShareEventCallback == null) {
            if (GumihoManager.getInstance().isSandbox()) {
                Log.d("GumihoUnity", "OnShareEventCallback, mShareEventCallback is null");
            }

        } else if (TextUtils.isEmpty(msg)) {
            if (GumihoManager.getInstance().isSandbox()) {
                Log.d("GumihoUnity", "OnShareEventCallback, content is null");
            }

        } else {
            if (GumihoManager.getInstance().isSandbox()) {
                Log.d("GumihoUnity", "OnShareEventCallback, content: " + msg);
            }

            try {
                JSONObject jsonObj = new JSONObject(msg);
                HashMap<String, Object> shareRspMap = new HashMap();
                int code = -1;

                try {
                    // optString also turns a numeric code into text, so 0 and "0" both give 0,
                    // while a value like "x" keeps the default -1.
                    code = Integer.parseInt(jsonObj.optString("code", "-1"));
                } catch (Exception e) {
                    if (GumihoManager.getInstance().isSandbox()) {
                        Log.d("GumihoUnity", "OnShareEventCallback, Exception, " + e.toString());
                    }
                }

                String message = jsonObj.optString("msg", "");
                shareRspMap.put("code", code);
                shareRspMap.put("msg", message);
                // The callback is cleared only after a successful hand-off, so malformed JSON,
                // which throws in the JSONObject constructor above, leaves it pending for a later,
                // valid call.
                this.mShareEventCallback.onShareResultEvent(shareRspMap);
                this.mShareEventCallback = null;
            } catch (Exception e) {
                if (GumihoManager.getInstance().isSandbox()) {
                    Log.d("GumihoUnity", "OnShareEventCallback, Exception, " + e.toString());
                }
            }

        }
    }

    /**
     * Returns "" when serialization throws, and that empty string is what sendMessage then
     * delivers.
     */
    private static String getJsonFromHashMap(Map<String, Object> map) {
        String jsonRsp = "";

        try {
            jsonRsp = (new JSONObject(map)).toString();
        } catch (Throwable e) {
            Log.e("GumihoUnity", "getJsonFromHashMap, JsonParse Throwable: " + e.toString());
        }

        if (jsonRsp == null) {
            jsonRsp = "{}";
        }

        return jsonRsp;
    }

    /**
     * Map form of sendMessage: converts the map with getJsonFromHashMap and then uses the string
     * form.
     */
    private static void sendMessage(String gameObjectName, String gameObjectMethodName, Map<String, Object> map) {
        String jsonStr = getJsonFromHashMap(map);
        sendMessage(gameObjectName, gameObjectMethodName, jsonStr);
    }

    /**
     * Every Unity-bound message in this class ends here; a null payload becomes "{}", and any
     * failure, such as the Unity player class not being present, is logged and never thrown to the
     * caller.
     */
    private static void sendMessage(String gameObjectName, String gameObjectMethodName, String jsonStr) {
        if (jsonStr == null) {
            jsonStr = "{}";
        }

        try {
            // Delivers the message to Unity through UnityPlayer.UnitySendMessage, looked up by reflection.
            Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            if (unityPlayer != null) {
                // The lookup is repeated on every message rather than cached; a static method
                // ignores the receiver passed to invoke.
                Method m = unityPlayer.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
                m.invoke(unityPlayer, gameObjectName, gameObjectMethodName, jsonStr);
            }
        } catch (Throwable e) {
            Log.e("GumihoUnity", "sendMessage, Throwable: " + e.toString());
        }

    }
}
