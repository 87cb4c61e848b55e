/*
 * Serves ICoreData calls arriving from another process, and answers most of them by forwarding to
 * one static BRNManager and returning its result unchanged. A few calls reshape data on the way:
 * common parameters and share results leave as JSON text through Gson, incoming JSON strings are
 * parsed into maps, and an error message becomes an exception. Two calls take binder handles from
 * the caller. One carries a share result back later. The other is kept in a static field of
 * BaseReactActivity for messages toward the React Native side, and is cleared when the remote
 * process dies.
 */
package com.bytedance.react.framework.core;

import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.bytedance.ttgame.module.rn.UnityRegisterManager;
import com.bytedance.ttgame.rn.utils.JSONUtil;
import com.facebook.react.BaseReactActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CoreDataImpl extends ICoreData.Stub {
    /**
     * Every method on this object uses this field. Static initialisers run in order, so it exists
     * before _instance is built.
     */
    private static BRNManager brnManager = BRNManager.newInstance();
    /**
     * The constructor is private, so getInstance is the only way to reach this binder object.
     */
    private static CoreDataImpl _instance = new CoreDataImpl();
    private CoreDataImpl(){
    }
    public static CoreDataImpl getInstance(){
        return _instance;
    }

    @Override
    public String getServerDeviceId() {
        return brnManager.getServerDeviceId();
    }

    @Override
    public String getGumihoVersion() {
        return brnManager.getGumihoVersion();
    }

    @Override
    public boolean isCnFlavor() {
        return brnManager.isCnFlavor();
    }

    @Override
    public boolean isSandbox() {
        return brnManager.isSanbox();
    }

    @Override
    public boolean isBoe() {
        return brnManager.isBoe();
    }

    @Override
    public String getAccessToken() {
        return brnManager.getAccessToken();
    }

    @Override
    public int getServerRegion() {
        return brnManager.getServerRegion();
    }

    @Override
    public String getRegisterCountry() {
        return brnManager.getRegisterCountry();
    }

    @Override
    public String getAppLanguage() {
        return brnManager.getAppLanguage();
    }

    @Override
    public boolean isLogin() {
        return brnManager.isLogin();
    }

    @Override
    public void setDeviceLevel(String level) {
        brnManager.setDeviceLevel(level);
    }

    @Override
    public String getDeviceLevel() {
        return brnManager.getDeviceLevel();
    }

    @Override
    public Bundle getCommonDeviceInfo() {
        return brnManager.getCommonDeviceInfo();
    }

    @Override
    public Bundle getCommonRiskInfo() {
        return brnManager.getCommonRiskInfo();
    }

    @Override
    public void logSceneEvent(String event, String message) {
        brnManager.logSceneEvent(event, message);
    }

    @Override
    public String getCommonParams() {
        // The interface carries the parameters as a String, so the BRNManager map is serialised to
        // JSON with Gson. A null map becomes the text null.
        return new Gson().toJson(brnManager.getCommonParams());
    }

    @Override
    public int isEmulator() {
        return brnManager.isEmulator();
    }
    @Override
    public void handleError(String message, Bundle statusAttacahble) {
        // Only a message string crosses the process boundary, so a fresh IllegalStateException is
        // built here to give handleError a throwable. Its stack trace points at this method, not
        // at where the failure happened.
        IllegalStateException throwable = new IllegalStateException(message);
        brnManager.handleError(throwable, statusAttacahble);
    }

    @Override
    public String getGlobalVersion() {
        return brnManager.getGlobalVersion();
    }

    @Override
    public String getSDKVersion() {
        return brnManager.getSDKVersion();
    }

    @Override
    public String getAppID() {
        return brnManager.getAppID();
    }

    @Override
    public String getGumihoHost() {
        return brnManager.getGumihoHost();
    }

    @Override
    public String getServerId() {
        return brnManager.getServerId();
    }

    @Override
    public String getServerName() {
        return brnManager.getServerName();
    }

    @Override
    public String getRoleId() {
        return brnManager.getRoleId();
    }

    @Override
    public String getRoleName() {
        return brnManager.getRoleName();
    }

    @Override
    public void share(String shareMap, IBinder cb) {
        // The JSON text is parsed into a map for startShare. The result reaches the caller later
        // through the callback binder, never through this method's return.
        HashMap shareMapObj = JSONUtil.parseJSONstr2Map(shareMap);
        brnManager.startShare(shareMapObj, res -> {
            try {
                // The callback binder is wrapped only when a result arrives. Any failure while
                // delivering it, such as the caller's process having died, is printed and dropped,
                // so it never reaches startShare.
                IIPCShareCallback ipcShareCallback = IIPCShareCallback.Stub.asInterface(cb);
                Gson gson = new Gson();
                ipcShareCallback.onShareResult(gson.toJson(res));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void sendMsgToUnity(String messageInfo) {
        try {
            // The key action becomes the scene, message becomes comId and params becomes the
            // parameter map. Each missing key falls back to an empty string or an empty map, so
            // {"action":"open"} yields scene "open", comId "" and no params.
            Map messageInfoMap = JSONUtil.parseJSONstr2Map(messageInfo);
            String scene = "";
            if (messageInfoMap.containsKey("action")) {
                scene = (String)messageInfoMap.get("action");
            }
            String comId = "";
            if (messageInfoMap.containsKey("message")) {
                comId = (String)messageInfoMap.get("message");
            }
            Map params = new HashMap();
            if (messageInfoMap.containsKey("params")) {
                params = (Map)messageInfoMap.get("params");
            }
            UnityRegisterManager.notifyUnityListener(UnityRegisterManager.produceMessage(scene, params, comId));
        } catch (Exception e) {
            // Bad JSON and wrong value types end here. For example, a number under action fails
            // the String cast. The message is logged and nothing is sent.
            Log.d("gumiho", "sendMsgToUnity fail: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setIPCSendMsgBp(IBinder ipcSendMsgBp) {
        try {
            // The death watch is registered before the proxy is stored. If the binder is already
            // dead, linkToDeath throws and the static field keeps its previous value.
            ipcSendMsgBp.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // 连接死亡
                    Log.d("gumiho", "binder died");
                    // Stops the shared field from holding a proxy to a process that no longer
                    // exists.
                    BaseReactActivity.ipcSendMsgBp = null;
                }
            }, 0);
            BaseReactActivity.ipcSendMsgBp = IIPCSendMsg.Stub.asInterface(ipcSendMsgBp);
        } catch (Throwable e) {
            Log.d("gumiho", "setIPCSendMsgBp fail: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onInit() {
        // When no function has been registered on BRNManager, the call does nothing.
        Runnable initFuc = BRNManager.getOnIndependentProcessInitFunc();
        if (initFuc != null) {
            initFuc.run();
        }
    }
}
