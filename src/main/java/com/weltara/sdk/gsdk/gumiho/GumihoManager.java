/*
 * Process-wide singleton facade over the RNBaseServiceModule React Native service. init wires the
 * BRN managers, installs a logger and starts the module with the Application found by reflection.
 * Every later forwarding call is gated on the mIsInited flag that a successful init sets. Each
 * forwarding method returns early when init has not succeeded; appOpenMarketUrl returns false in
 * that case. Any Throwable from the module is caught, and logged only when sandbox mode is on. The
 * debug and sandbox flags are plain setters on the shared instance.
 */
package com.weltara.sdk.gsdk.gumiho;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNBundleListener;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.BRNReactManager;
import com.bytedance.ttgame.module.rn.BRNPackageManager;
import com.bytedance.ttgame.module.rn.ExtendCallbackImp;
import com.bytedance.ttgame.module.rn.RNBaseServiceModule;
import com.bytedance.ttgame.module.rn.RnConfig;
import com.bytedance.ttgame.module.rn.listener.GameInfo;
import com.bytedance.ttgame.module.rn.listener.GumihoActivityListener;
import com.bytedance.ttgame.module.rn.listener.GumihoDataListener;
import com.bytedance.ttgame.module.rn.listener.GumihoNotifyListener;
import com.bytedance.ttgame.module.rn.listener.GumihoPageListener;
import com.bytedance.ttgame.module.rn.listener.IUnityNotificationListener;
import com.bytedance.ttgame.rn.ActiveManager;
import com.bytedance.ttgame.rn.market.IFissionUrlListener;

import org.json.JSONObject;

public final class GumihoManager {

    private final static String TAG = "GumihoManager";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static GumihoManager sInstance;

    private boolean mIsDebug = false;

    /**
     * Gates the diagnostic logging in most methods and in the logger installed by init; it is
     * false by default, so failures are silent unless it is turned on.
     */
    private boolean mIsSandbox = false;

    /**
     * Becomes true only after RNBaseServiceModule.init returns without throwing. A failed init
     * leaves it false, so init can run again and every forwarding method stays a no-op.
     */
    private boolean mIsInited = false;

    private GumihoManager() {
    }

    /**
     * The first null check skips locking once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static GumihoManager getInstance() {
        if (sInstance == null) {
            synchronized (GumihoManager.class) {
                if (sInstance == null) {
                    sInstance = new GumihoManager();
                }
            }
        }
        return sInstance;
    }

    public void setDebug(boolean isDebug){
        mIsDebug = isDebug;
    }

    public boolean isDebug(){
        return mIsDebug;
    }

    public void setSandbox(boolean isSandbox){
        mIsSandbox = isSandbox;
    }

    public boolean isSandbox(){
        return mIsSandbox;
    }

    /**
     * A second call after success returns at once and changes nothing. Setting sandbox before this
     * call is what makes a failure here show up in the log.
     */
    public void init(Activity activity, ExtendCallbackImp extendCallbackImp){
        if(mIsInited){
            if(mIsSandbox) Log.w(TAG, "init, has been initialized");
            return;
        }
        try {
            RNBaseServiceModule instance = RNBaseServiceModule.getInstance();
            // The extend callback, active-activity manager, package manager and logger are all
            // configured before instance.init below.
            BRNManager.newInstance().setExtendCallBack(extendCallbackImp);
            BRNManager.newInstance().setActiveActivtManager(new ActiveManager());
            BRNReactManager.newInstance().setBRNReactManager(new BRNPackageManager());
            // The logger reads mIsSandbox on each call, so turning sandbox on or off after init
            // still switches the module's forwarded log output.
            BRNManager.newInstance().setLogger(new BRNManager.LoggerHelper() {
                @Override
                public void e(String tag, String msg) {
                    if(mIsSandbox) Log.e(TAG, "init, tag: " + tag + ", message: " + msg);
                }

                @Override
                public void d(String tag, String msg) {
                    if(mIsSandbox) Log.d(TAG, "init, tag: " + tag + ", message: " + msg);
                }

                @Override
                public void i(String tag, String msg) {
                    if(mIsSandbox) Log.i(TAG, "init, tag: " + tag + ", message: " + msg);
                }
            });
            RnConfig rnConfig = new RnConfig();
            rnConfig.pre_fetch_off = false;
            // Passes the Application obtained by reflection; if that lookup failed, this is null.
            instance.init(getApplication(), rnConfig);
            // Reached only when nothing above threw, so a partly configured module still counts as
            // not initialized.
            mIsInited = true;
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "init, Throwable: " + e.toString());
        }
    }

    /**
     * Unlike most methods here, the not-initialized warning is logged whatever the sandbox
     * setting.
     */
    public void InitRNBundle(BRNBundleListener brnBundleListener){
        if(!mIsInited) {
            Log.w(TAG, "InitRNBundle, has not been initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().initRNBundle(brnBundleListener);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "InitRNBundle, Throwable: " + e.toString());
        }
    }

    /**
     * The four strings are copied into GameInfo as given, nulls included, with no defaulting.
     */
    public void updateGameConfig(Activity activity,
                                 String roleid,
                                 String serverid,
                                 String roleName,
                                 String serverName){
        if(!mIsInited) {
            Log.w(TAG, "updateGameConfig, has not been initialized");
            return;
        }
        if(mIsSandbox) Log.d(TAG, "UpdateGameConfig, roleId: " + roleid +
                ", serverId:" + serverid + ", roleName:" + roleName + ", serverName:" + serverName);
        try {
            GameInfo gameInfo = new GameInfo();
            gameInfo.roleId = roleid;
            gameInfo.serverId = serverid;
            gameInfo.roleName = roleName;
            gameInfo.serverName = serverName;
            RNBaseServiceModule.getInstance().updateGameConfig(activity, gameInfo);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "updateGameConfig, Throwable: " + e.toString());
        }
    }

    /**
     * If parsing fails, the error is logged regardless of sandbox, all four fields stay "", and
     * the update still goes ahead.
     */
    public void updateGameConfig(Activity activity, String parametersJsonStr){
        if(!mIsInited) {
            Log.w(TAG, "updateGameConfig, has not been initialized");
            return;
        }
        if(mIsSandbox) Log.d(TAG, "UpdateGameConfig, parametersJsonStr: " + parametersJsonStr);

        String roleId = "";
        String serverId = "";
        String roleName = "";
        String serverName = "";
        try{
            // Only this constructor can throw, because optString returns its default instead of
            // throwing. For example, {"roleId":1001,"serverId":"s1"} yields roleId "1001",
            // serverId "s1", and "" for roleName and serverName.
            JSONObject jsonObject = new JSONObject(parametersJsonStr);
            roleId = jsonObject.optString("roleId", "");
            serverId = jsonObject.optString("serverId", "");
            roleName = jsonObject.optString("roleName", "");
            serverName = jsonObject.optString("serverName", "");
        }catch (Throwable throwable){
            Log.e(TAG, "Init, Throwable: " + throwable.toString());
        }
        try {
            GameInfo gameInfo = new GameInfo();
            gameInfo.roleId = roleId;
            gameInfo.serverId = serverId;
            gameInfo.roleName = roleName;
            gameInfo.serverName = serverName;
            RNBaseServiceModule.getInstance().updateGameConfig(activity, gameInfo);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "updateGameConfig, Throwable: " + e.toString());
        }
    }

    /**
     * The result arrives through gumihoDataListener. When not initialized, the call returns
     * without invoking the listener.
     */
    public void getSceneData(Activity activity, String scene,
                             GumihoDataListener gumihoDataListener){
        if(!mIsInited) {
            Log.w(TAG, "getSceneData, has not been initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().getSceneData(activity, scene, gumihoDataListener);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "getSceneData, Throwable: " + e.toString());
        }
    }

    /**
     * Returns the module's own answer, or false when not initialized or when the module or JSON
     * conversion throws.
     */
    public boolean appOpenMarketUrl(Activity activity,
                                    String uri,
                                    String scene,
                                    String jsonstr,
                                    GumihoPageListener gumihoPageListener){
        if(!mIsInited) {
            Log.w(TAG, "appOpenMarketUrl, has not been initialized");
            return false;
        }
        try {
            // A null jsonstr is passed on as a null map; any other value goes through
            // RNUtil.jsonToMap, and a conversion failure is caught below.
            return RNBaseServiceModule.getInstance().appOpenMarketUrl(activity,
                    uri, scene, jsonstr == null ? null : RNUtil.jsonToMap(jsonstr), gumihoPageListener);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "appOpenMarketUrl, Throwable: " + e.toString());
        }
        return false;
    }

    /**
     * A listener passed before init succeeds is dropped, and a warning appears only in sandbox
     * mode, so callers must register after init.
     */
    public void registerUNUnityNotificationListener(IUnityNotificationListener iUnityNotificationListener){
        if(!mIsInited) {
            if(mIsSandbox) Log.w(TAG, "registerUNUnityNotificationListener, not initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().registerRNUnityNotificationListener(iUnityNotificationListener);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "registerUNUnityNotificationListener, Throwable: " + e.toString());
        }
    }

    /**
     * Like the notification queries below, the result goes back through the supplied listener,
     * which is never called when the manager is not initialized.
     */
    public void openFaceVerify(Activity activity,
                               String extras,
                               GumihoActivityListener gumihoActivityListener){
        if(!mIsInited) {
            if(mIsSandbox) Log.w(TAG, "openFaceVerify, not initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().openFaceVerify(activity, extras, gumihoActivityListener);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "openFaceVerify, Throwable: " + e.toString());
        }
    }

    public void queryActivityNotifyById(Activity activity,
                                        String id,
                                        GumihoNotifyListener gumihoNotifyListener){
        if(!mIsInited) {
            if(mIsSandbox) Log.w(TAG, "queryActivityNotifyById, not initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().queryActivityNotifyById(activity, id, gumihoNotifyListener);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "queryActivityNotifyById, Throwable: " + e.toString());
        }
    }

    public void queryActivityNotifyByType(Activity activity,
                                          String type,
                                          GumihoNotifyListener gumihoNotifyListener){
        if(!mIsInited) {
            if(mIsSandbox) Log.w(TAG, "queryActivityNotifyByType, not initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().queryActivityNotifyByType(activity, type,
                    gumihoNotifyListener);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "queryActivityNotifyByType, Throwable: " + e.toString());
        }
    }

    public void getFissionUrl(IFissionUrlListener iFissionUrlListener){
        if(!mIsInited) {
            if(mIsSandbox) Log.w(TAG, "GetFissionUrl, not initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().getFissionUrl(iFissionUrlListener);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "getFissionUrl, Throwable: " + e.toString());
        }
    }

    /**
     * name, key and data are forwarded to the module unchanged.
     */
    public void sendEventToRN(Activity activity,
                              String name,
                              String key,
                              String data){
        if(!mIsInited) {
            if(mIsSandbox) Log.w(TAG, "sendEventToRN, not initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().sendEventToRN(activity, name, key, data);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "sendEventToRN, Throwable: " + e.toString());
        }
    }

    public void popAllWindow(Activity activity){
        if(!mIsInited) {
            if(mIsSandbox) Log.w(TAG, "popAllWindow, not initialized");
            return;
        }
        try {
            RNBaseServiceModule.getInstance().popAllWindow(activity);
        } catch (Throwable e) {
            if(mIsSandbox) Log.e(TAG, "popAllWindow, Throwable: " + e.toString());
        }
    }

    /**
     * Static and independent of init, so it works before getInstance is ever called. Returns null
     * after logging unconditionally if any reflective step fails.
     */
    public static Application getApplication() {
        Application application = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver; its result
            // is then the receiver for getApplication.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null, new Object[0]);
            application = (Application)activityThreadClass.getMethod("getApplication").invoke(activityThread, new Object[0]);
        } catch (Throwable e) {
            Log.e(TAG, "getApplication, Throwable: " + e.toString());
        }
        return application;
    }

}
