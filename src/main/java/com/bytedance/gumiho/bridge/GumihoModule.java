/*
 * Exposes React Native page management to Unity over a gbridge tunnel. Each @GBridgeMethod is
 * invoked by its callName, looks up the current Activity through ActivityLifeCycleUtil, forwards
 * to the RNBaseServiceModule singleton and answers through the GBridgeContext, mostly with a code
 * of 0 or -1. registerReactNative has to run first: it installs the managers, sets the RN
 * environment flags, initializes the service and starts relaying RN messages to Unity as
 * GMRNUnityNotification events. Results often arrive in listener callbacks, so the context is
 * answered later; getRNPages is the only sync method and returns its JSON string directly.
 */
package com.bytedance.gumiho.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.core.BRNBundleListener;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.BRNReactManager;
import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.IBRNWindow;
import com.bytedance.ttgame.framework.gbridge.GBridgeContext;
import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;
import com.bytedance.ttgame.framework.gbridge.utils.JsonMapper;
import com.bytedance.ttgame.module.rn.BRNPackageManager;
import com.bytedance.ttgame.module.rn.RNBaseServiceModule;
import com.bytedance.ttgame.module.rn.RnConfig;
import com.bytedance.ttgame.module.rn.listener.ActivityNotify;
import com.bytedance.ttgame.module.rn.listener.GameInfo;
import com.bytedance.ttgame.module.rn.listener.GumihoActivityListener;
import com.bytedance.ttgame.module.rn.listener.GumihoNotifyListener;
import com.bytedance.ttgame.module.rn.listener.GumihoPageListener;
import com.bytedance.ttgame.module.rn.listener.GumihoWindowListener;
import com.bytedance.ttgame.module.rn.listener.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.listener.UnityMessage;
import com.bytedance.ttgame.module.rn.utils.RNDebugUtil;
import com.bytedance.ttgame.rn.ActiveManager;
import com.google.gson.Gson;

import game.ugg.internal.RNEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: gbridge 通信模块
 */
public class GumihoModule implements BaseModule {

    private static final String TAG = "GumihoModule";

    /**
     * Event name registered on the tunnel and used for every RN-to-Unity message; the Unity side
     * has to listen for this exact string.
     */
    private static final String GMRNUnityNotification = "GMRNUnityNotification";

    /**
     * Tunnel name given by the constructor; it is returned from getBridgeTunnel and used for
     * registerEvent and sendEvent, so events leave on the tunnel this module was registered with.
     */
    private final String mTunnel;

    public GumihoModule(final String tunnel) {
        this.mTunnel = tunnel;
    }

    @Override
    public String getBridgeTunnel() {
        return mTunnel;
    }

    @GBridgeMethod(callName = "registerReactNative")
    public void registerReactNative(@GBridgeParam("astc_support") boolean astcSupport,
                                    @GBridgeParam("unity_version") String unityVersion,
                                    @GBridgeParam GBridgeContext bridgeContext) {
        Log.d(TAG,"init....");
        // The activity and package managers are installed before RNBaseServiceModule.init is
        // called further down in this method.
        BRNManager.newInstance().setActiveActivtManager(new ActiveManager());
        BRNReactManager.newInstance().setBRNReactManager(new BRNPackageManager());
        // Both values go into static RNEnvironment fields and are set before init runs.
        RNEnvironment.astcSupport = astcSupport;
        RNEnvironment.unityVersion = unityVersion;
        RnConfig rnConfig = new RnConfig();
        rnConfig.bundleMode = 2;
        rnConfig.pre_fetch_off = false;
        // The init result is only logged; the callback at the end reports code 0 whatever init
        // returned. The activity passed may be null if none could be found.
        Log.d(TAG, "init " + RNBaseServiceModule.getInstance().init(ActivityLifeCycleUtil.getCurrentActivity(),rnConfig));
        // The event is registered before the listener is installed, so it already exists when the
        // first sendEvent runs.
        GBridgeManager.registerEvent(mTunnel, GMRNUnityNotification);
        RNBaseServiceModule.getInstance().registerRNUnityNotificationListener(new IUnityNotificationListener() {
            @Override
            public void OnUnityRegisterUpdateListener(UnityMessage unityMessage) {
                // Null messages are dropped and nothing is sent to Unity.
                if (unityMessage == null){
                    return;
                }
                Log.d(TAG,unityMessage.getMessage() + ", " + unityMessage.getAction());
                JSONObject data = new JSONObject();
                // The event payload has the keys action, message, messageType and params. For
                // example, a params map {"id":3} becomes "params":{"id":3}.
                BaseModule.add(data,"action",unityMessage.getAction());
                BaseModule.add(data,"message",unityMessage.getMessage());
                BaseModule.add(data,"messageType",unityMessage.getMessageType());
                Map<String, Object> map = unityMessage.getParams();
                JSONObject params = null;
                if (map != null){
                    params = new JSONObject();
                    for (Map.Entry<String,Object> entry : map.entrySet()){
                        BaseModule.add(params,entry.getKey().toString(),entry.getValue());
                    }
                }
                // A missing params map becomes an empty object, so Unity always receives a params
                // key.
                if (params == null){
                    params = new JSONObject();
                }
                BaseModule.add(data,"params",params);
                GBridgeManager.sendEvent(mTunnel, GMRNUnityNotification, data);

            }
        });


        // 初始化成功
        Map<String, Object> result = new HashMap<>();
        // Success is reported right after the listener is registered, without waiting for any RN
        // message.
        result.put("message", "init success");
        result.put("code", 0);
        bridgeContext.callBackResult(result);
    }

    /**
     * Answers only when the bundle listener fires: code 0 on success, code -1 on failure.
     */
    @GBridgeMethod(callName = "initBundlePackages")
    public void initBundlePackages(@GBridgeParam GBridgeContext bridgeContext) {
        RNBaseServiceModule.getInstance().initRNBundle(new BRNBundleListener() {
            @Override
            public void onSuccess() {
                //成功
                Map<String, Object> result = new HashMap<>();
                result.put("message", "initBundlePackages success");
                result.put("code", 0);
                bridgeContext.callBackResult(result);
            }

            @Override
            public void onFailed(String errorMsg) {
                // The errorMsg from the service is not forwarded; Unity only sees the fixed
                // failure text.
                Map<String, Object> result = new HashMap<>();
                result.put("message", "initBundlePackages fail");
                result.put("code", -1);
                bridgeContext.callBackResult(result);
            }
        });
    }

    /**
     * Needs a live activity: with none, it answers code -1 "activity is null" and the service is
     * not called.
     */
    @GBridgeMethod(callName = "updateGameConfig")
    public void updateGameConfig(
            @GBridgeParam("roleId") String roleId,
            @GBridgeParam("roleName") String roleName,
            @GBridgeParam("serverId") String serverId,
            @GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        if (activity != null){
            GameInfo gameInfo = new GameInfo();
            gameInfo.roleId = roleId;
            gameInfo.roleName = roleName;
            gameInfo.serverId = serverId;
            RNBaseServiceModule.getInstance().updateGameConfig(activity,gameInfo);
            Map<String, Object> result = new HashMap<>();
            result.put("message", "updateGameConfig success");
            result.put("code", 0);
            bridgeContext.callBackResult(result);
        }else{
            Map<String, Object> result = new HashMap<>();
            result.put("message", "activity is null");
            result.put("code", -1);
            bridgeContext.callBackResult(result);
        }
    }

    @GBridgeMethod(callName = "openFaceVerify")
    public void openFaceVerify(
            @GBridgeParam("type") String type,
            @GBridgeParam GBridgeContext bridgeContext) {
        // No null check here; a null activity is handed to the service as is.
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();

        RNBaseServiceModule.getInstance().openFaceVerify(activity, type, new GumihoActivityListener() {
            @Override
            public void onMarketListGet(List<Map<String, String>> list) {
                // The reply is {"list":[...]}, and a null list is sent as an empty array.
                Map<String, Object> result = new HashMap<>();
                if (list == null){
                    list = new ArrayList<>();
                }
                // The map is serialized with Gson and parsed back into a JSONObject so the
                // callback receives a JSON object. If that parse fails, an empty object is sent
                // instead.
                Gson gson = new Gson();
                result.put("list",list);
                String content = gson.toJson(result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null){
                    jsonObject = new JSONObject();
                }
                bridgeContext.callBackResult(jsonObject);
            }
        });
    }

    /**
     * The page listener bodies are empty and bridgeContext is never answered, so Unity gets no
     * window token back from this call; open windows can be listed with getRNPages.
     */
    @GBridgeMethod(callName = "openPage")
    public void openPage(
            @GBridgeParam("url") String url,
            @GBridgeParam("inGameId") String inGameId,
            @GBridgeParam("params") String params,
            @GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        Map<String,Object> paramsMap= new HashMap<>();
        // The params string must be a JSON object. Each top-level key is copied with its parsed
        // value, so '{"a":1,"b":{"c":2}}' gives a=1 and b as a JSONObject. Malformed text throws
        // in the constructor, and the map stays empty.
        if (!TextUtils.isEmpty(params)){
            //解析
            try {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> it = jsonObject.keys();
                while(it.hasNext()){
                    String key = it.next();
                    paramsMap.put(key, jsonObject.get(key));
                }
            } catch (JSONException e) {
            }
        }
        RNBaseServiceModule.getInstance().appOpenMarketUrl(activity, url, inGameId, paramsMap,
                new GumihoPageListener() {
                    @Override
                    public void onPageCreated() {

                    }

                    @Override
                    public void onWindowCreated(String windowToken) {
                        //成功
                    }

                    @Override
                    public void onFailed() {
                        //失败
                    }
                });
    }

    /**
     * The bridge parameter "windowId" carries the window token. The reply {"status":bool} is sent
     * once the service reports the close.
     */
    @GBridgeMethod(callName = "closePage")
    public void closePage(
            @GBridgeParam("windowId") String windowToken,
            @GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();

        RNBaseServiceModule.getInstance().closeRNWindow(activity, windowToken, new GumihoWindowListener() {
            @Override
            public void onWindowClosed(boolean status) {
                Map<String, Object> result = new HashMap<>();
                result.put("status",status);
                bridgeContext.callBackResult(result);
            }
        });
    }

    /**
     * Same pattern as closePage: the reply carries the status from the hide operation's listener.
     */
    @GBridgeMethod(callName = "hidePage")
    public void hidePage(
            @GBridgeParam("windowId") String windowToken,
            @GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();

        RNBaseServiceModule.getInstance().hideRNWindow(activity, windowToken, new BRNWindowManager.IOperationWindowListener() {
            @Override
            public void onOperationResult(boolean status) {
                Map<String, Object> result = new HashMap<>();
                result.put("status",status);
                bridgeContext.callBackResult(result);
            }
        });
    }

    /**
     * Same pattern as hidePage, for making a window visible again.
     */
    @GBridgeMethod(callName = "showPage")
    public void showPage(
            @GBridgeParam("windowId") String windowToken,
            @GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();

        RNBaseServiceModule.getInstance().showRNWindow(activity, windowToken, new BRNWindowManager.IOperationWindowListener() {
            @Override
            public void onOperationResult(boolean status) {
                Map<String, Object> result = new HashMap<>();
                result.put("status",status);
                bridgeContext.callBackResult(result);
            }
        });
    }

    @GBridgeMethod(callName = "sendMessageToPage")
    public void sendMessageToPage(
            @GBridgeParam("windowId") String windowId,
            @GBridgeParam("event") String event,
            @GBridgeParam("message") String message,
            @GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        // An empty or null event name answers code -1 and nothing is sent to RN. A null message is
        // sent as an empty string, and windowId is passed through unchecked.
        if (!TextUtils.isEmpty(event)){
            RNBaseServiceModule.getInstance().sendEventToRN(activity,event,message == null ? "": message,windowId);
            Map<String, Object> result = new HashMap<>();
            // Code 0 means only that the event was handed to the service, not that a page received
            // it.
            result.put("code", 0);
            bridgeContext.callBackResult(result);
        }else{
            Map<String, Object> result = new HashMap<>();
            result.put("code", -1);
            result.put("message", "event is null");
            bridgeContext.callBackResult(result);
        }
    }

    @GBridgeMethod(callName = "setRNDebug")
    public void setRNDebug(
            @GBridgeParam("rnDebug") boolean rnDebug) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        // The flag changes only when an activity exists and the APK is debuggable; otherwise the
        // call is silently ignored. There is no reply either way.
        if (activity != null && RNDebugUtil.isApkDebugable(activity)){
            RNDebugUtil.setRNDebug(activity, rnDebug);
        }
    }

    @GBridgeMethod(callName = "getRNDebug")
    public void getRNDebug(
            @GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        // The activity may be null here; the stored flag is returned as "status".
        boolean rnDebug = RNDebugUtil.getRNDebug(activity);
        Map<String, Object> result = new HashMap<>();
        result.put("status", rnDebug);
        bridgeContext.callBackResult(result);
    }

    @GBridgeMethod(callName = "showTestPage")
    public void showTestPage(@GBridgeParam GBridgeContext bridgeContext) {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        // The reply is always code 0 "success", whatever the service did.
        RNBaseServiceModule.getInstance().showTestPage(activity);
        Map<String, Object> result = new HashMap<>();
        result.put("code", 0);
        result.put("message", "success");
        bridgeContext.callBackResult(result);
    }

    @GBridgeMethod(callName = "getRNPages", sync = true)
    public String getRNPages() {
        // Returns a JSON array of open windows, each with inGameId, isShowing, type, windowId (the
        // window token) and url. A null window list is serialized as an empty list.
        List<IBRNWindow> ibrnWindowList = RNBaseServiceModule.getInstance().getOpenWindowList();
        List<RNWindow> rnWindowList = new ArrayList<>();
        if (ibrnWindowList != null){
            RNWindow rnWindow;
            for (IBRNWindow ibrnWindow: ibrnWindowList){
                rnWindow = new RNWindow();
                rnWindow.inGameId = ibrnWindow.getInGameId();
                rnWindow.isShowing = ibrnWindow.isShow();
                rnWindow.type = ibrnWindow.getType();
                rnWindow.windowId = ibrnWindow.getWindowToken();
                rnWindow.url = ibrnWindow.getRNUrl();
                rnWindowList.add(rnWindow);
            }
        }
        return BaseModule.toJson(rnWindowList);
    }

    @GBridgeMethod(callName = "closeAllPages")
    public void closeAllPages() {
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        // Closes every RN window with no reply to the caller.
        RNBaseServiceModule.getInstance().popAllWindow(activity);
    }

    @GBridgeMethod(callName = "queryActivityNotifyDataByType")
    public void queryActivityNotifyDataByType(
            @GBridgeParam("type") String type,
            @GBridgeParam GBridgeContext bridgeContext) {
        Log.d(TAG,"queryActivityNotifyByType");
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();
        // On success the reply is code 0 with "data" holding the notifications serialized by
        // JsonMapper, and a null list is sent as an empty one. On failure it is code -1 with no
        // data.
        RNBaseServiceModule.getInstance().queryActivityNotifyByType(activity, type, new GumihoNotifyListener() {
            @Override
            public void onSuccess(List<ActivityNotify> list) {
                if (list == null){
                    list = new ArrayList<>();
                }
                JSONObject result = new JSONObject();
                BaseModule.add(result,"code",0);
                BaseModule.add(result,"data", JsonMapper.toJson(list));

                bridgeContext.callBackResult(result);
            }

            @Override
            public void onFailed() {
                JSONObject result = new JSONObject();
                BaseModule.add(result,"code",-1);
                bridgeContext.callBackResult(result);
            }
        });
    }

    @GBridgeMethod(callName = "queryActivityNotifyDataById")
    public void queryActivityNotifyDataById(
            @GBridgeParam("id") String id,
            @GBridgeParam GBridgeContext bridgeContext) {
        Log.d(TAG,"queryActivityNotifyById");
        Activity activity = ActivityLifeCycleUtil.getCurrentActivity();

        // Same reply shape as queryActivityNotifyDataByType, but the notifications are looked up
        // by id instead of type.
        RNBaseServiceModule.getInstance().queryActivityNotifyById(activity, id, new GumihoNotifyListener() {
            @Override
            public void onSuccess(List<ActivityNotify> list) {
                if (list == null){
                    list = new ArrayList<>();
                }
                JSONObject result = new JSONObject();
                BaseModule.add(result,"code",0);
                BaseModule.add(result,"data", JsonMapper.toJson(list));

                bridgeContext.callBackResult(result);
            }

            @Override
            public void onFailed() {
                JSONObject result = new JSONObject();
                BaseModule.add(result,"code",-1);
                bridgeContext.callBackResult(result);
            }
        });
    }

}
