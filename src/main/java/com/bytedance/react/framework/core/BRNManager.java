/*
 * Routes requests from the React Native layer to one of two host-side providers, kept in static
 * fields so every instance shares them. One provider is an ICoreData "shadow"; the other is a
 * BRNExtendCallBack registered by the host app. Most getters try the shadow first and turn any
 * exception into a fixed default, then fall back to the callback, then return the same default
 * when neither provider is set. Bundle lookups go to a separately registered BRNActiveManager.
 * Role and server getters fall back to the public GUEST_* fields instead of the callback.
 */
package com.bytedance.react.framework.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.acitive.BRNActiveManager;
import com.bytedance.react.framework.acitive.ResultCallback;
import com.bytedance.react.framework.model.ShareEventCallback;
import com.bytedance.ttgame.rn.network.GumihoCalls;
import com.bytedance.ttgame.rn.utils.JSONUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BRNManager {

    /**
     * Public, mutable fallbacks for getServerId, getServerName, getRoleId and getRoleName. Those
     * getters return these values whenever no shadow is set or the shadow call throws; until
     * someone assigns them, they stay empty strings.
     */
    public static String GUEST_ROLE_ID = "";
    public static String GUEST_ROLE_NAME = "";
    public static String GUEST_SERVER_ID = "";
    public static String GUEST_SERVER_NAME = "";

    /**
     * Shared instance returned by newInstance().
     */
    private static BRNManager mBRNAPIManager;
    /**
     * Static, so setting it through any instance affects all of them. While it is null, the three
     * bundle getters below return without touching their callback, and the callback is never
     * invoked.
     */
    private static BRNActiveManager mBRNActiveManager;
    /**
     * The main provider for most calls. When it is null, void forwards become no-ops and getters
     * return their hard-coded defaults.
     */
    private static BRNExtendCallBack mBRNExtendCallBack;
    /**
     * Only stored by setLogger and handed back by getLogger; nothing in this class writes through
     * it.
     */
    private static LoggerHelper mBRNLogger;

    /**
     * Logging hook with error, debug and info levels, each taking a tag and a message, supplied by
     * the host.
     */
    public interface LoggerHelper {
        public void e(String tag, String log);
        public void d(String tag, String log);
        public void i(String tag, String log);
    }

    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call. All fields are static, so an instance built with the public constructor reads and
     * writes the same state.
     */
    public static BRNManager newInstance() {
        if (mBRNAPIManager == null) {
            mBRNAPIManager = new BRNManager();
        }
        return mBRNAPIManager;
    }
    /**
     * When non-null, this provider takes priority over mBRNExtendCallBack in most getters. Each
     * call on it is wrapped so that a thrown exception becomes the method's default value instead
     * of propagating.
     */
    private static ICoreData coreDataShadow;
    /**
     * When set, returned directly by getApplicatonContext, getApplication and getAppContext; in
     * that case the callback is not asked.
     */
    private static Application appInIndependentProcess;
    /**
     * Held only so other code can fetch it through the getter below; this class never runs it.
     */
    private static Runnable onIndependentProcessInitFunc;
    public static void setCoreDataShadow(ICoreData coreData){
        coreDataShadow = coreData;
    }
    public static void setAppInIndependentProcess(Application application){
        appInIndependentProcess = application;
    }

    public static void setOnIndependentProcessInitFunc(Runnable run){
        onIndependentProcessInitFunc = run;
    }

    public static Runnable getOnIndependentProcessInitFunc(){
        return onIndependentProcessInitFunc;
    }

    public BRNManager() {

    }

    public void setLogger(LoggerHelper logger){
        BRNManager.mBRNLogger = logger;
    }

    public LoggerHelper getLogger(){
        return mBRNLogger;
    }

    /**
     * Replaces the static active manager for every instance; passing null disables the three
     * bundle getters.
     */
    public void setActiveActivtManager(BRNActiveManager mBRNActiveManager) {
        BRNManager.mBRNActiveManager = mBRNActiveManager;
    }

    /**
     * The callback is passed through untouched. Without an active manager it is silently dropped,
     * so a caller waiting on it gets no reply.
     */
    public void getCommonBundle(ResultCallback callback){
        if (mBRNActiveManager != null){
            mBRNActiveManager.getCommonBundle(callback);
        }
    }

    public void getActivityBundle(ResultCallback callback){
        if (mBRNActiveManager != null){
            mBRNActiveManager.getActivityBundle(callback);
        }
    }

    public void getActivityBundleV2(ResultCallback callback){
        if (mBRNActiveManager != null){
            mBRNActiveManager.getActivityBundleV2(callback);
        }
    }

    /**
     * Replaces the shared provider for every instance; passing null makes the forwarding methods
     * fall back to their defaults.
     */
    public void setExtendCallBack(BRNExtendCallBack mBRNExtendCallBack) {
        BRNManager.mBRNExtendCallBack = mBRNExtendCallBack;
    }

    public void setFreshMode(boolean freshMode) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.setFreshMode(freshMode);
        }
    }

    public void setCommonPackage(String name) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.setCommonPackage(name);
        }
    }

    public void setPrelodPackage(ArrayList<String> list) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.setPrelodPackage(list);
        }
    }

    /**
     * Reports RN as unsupported when no callback is registered.
     */
    public boolean isRNSupported() {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.isRNSupported();
        }
        return false;
    }

    /**
     * Returns an empty string rather than null when no callback is set.
     */
    public String getDefinedPackageName() {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getDefinedPackageName();
        }
        return "";
    }

    public String getRegexpRule(String name) {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getRegexpRule(name);
        }
        return null;
    }

    /**
     * Defaults to mode 1 when no callback is registered; setBundleMode has no effect in that
     * state, so the next read still yields 1.
     */
    public int getBundleMode() {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getBundleMode();
        }
        return 1;
    }

    public void setBundleMode(int mode){
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.setBundleMode(mode);
        }
    }

    public void setRegexpRule(String name, String rule) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.setRegexpRule(name, rule);
        }
    }

    public void postReactException(Exception t, HashMap info) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.postReactException(t, info);
        }
    }

    public void sendLog(String s, JSONObject json) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.sendLog(s, json);
        }
    }

    public <T> T createRetrofit(Class<T> service) {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.createRetrofit(service);
        }
        return null;
    }

    /**
     * Hands all twelve arguments to the callback unchanged and in the same order. Returns null
     * when no callback is set, so callers must check the result before using it.
     */
    public <T> GumihoCalls requestNetwork(boolean isNoLongConn, boolean isGet, String domain, Map<String, Object> url, Map<String, String> params, Map<String, Object> body, Class<T> service, Object paramsObject, Map<String, String> headMap, String method, boolean isAction, boolean isPost) {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.requestNetwork(isNoLongConn, isGet, domain, url, params, body, service, paramsObject, headMap, method, isAction, isPost);
        }
        return null;
    }

    /**
     * A shadow failure yields "", but having no provider at all yields null. getGumihoVersion, by
     * contrast, returns "" in both cases.
     */
    public String getGumihoHost() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getGumihoHost();
            } catch (Exception e){
                return "";
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getGumihoHost();
        }
        return null;
    }

    public String getGumihoVersion() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getGumihoVersion();
            } catch (Exception e){
                return "";
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getGumihoVersion();
        }
        return "";
    }

    /**
     * Returns null without a callback; callers indexing the array must check for that first.
     */
    public String[] getVersionCode(String key, String route) {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getVersionCode(key, route);
        }
        return null;
    }

    /**
     * Returns null, not the input url, when no callback is available.
     */
    public String encrypt(String url) {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.encrypt(url);
        }
        return null;
    }

    public String getClipboardText() {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getClipboardText();
        }
        return null;
    }

    public void clearClipboardText() {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.clearClipboardText();
        }
    }

    public String getAppID() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getAppID();
            } catch (Exception e){
                return "";
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getAppID();
        }
        return "";
    }

    public String getGlobalVersion(){
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getGlobalVersion();
            } catch (Exception e){
                return "";
            }
        }
        if (mBRNExtendCallBack != null){
            return mBRNExtendCallBack.getGlobalVersion();
        }
        return "";
    }

    /**
     * The independent-process Application wins here; otherwise the callback decides, and with
     * neither set the result is null.
     */
    public Context getApplicatonContext() {
        if (appInIndependentProcess != null){
            return appInIndependentProcess;
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getApplicatonContext();
        }
        return null;
    }

    public Application getApplication() {
        if (appInIndependentProcess != null){
            return appInIndependentProcess;
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getApplication();
        }
        return null;
    }

    public void parserRoute(String url) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.parserRoute(url);
        }
    }

    public boolean downloadPackage(List<String> url) {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.downloadPackage(url);
        }
        return false;
    }

    public void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data){
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.handleShareResultOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With a shadow present, the JSON is not sent to the shadow. It is rerouted to reportMonitor
     * with an empty service name and the JSON as metrics. reportMonitor consults only the
     * callback, so the log reaches the callback if one is set and is dropped otherwise.
     */
    public void sendMonitorCommonLog(JSONObject json) {
        if (coreDataShadow != null){
            reportMonitor("", json, null, null);
            return;
        }
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.sendMonitorCommonLog(json);
        }
    }

    public String getServerDeviceId() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getServerDeviceId();
            } catch (Exception e){
                return "";
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getServerDeviceId();
        }
        return "";
    }

    /**
     * With a shadow present, this returns the shadow's plain device id through getServerDeviceId,
     * including its "" on failure. The callback's agent variant is used only when there is no
     * shadow.
     */
    public String getServerDeviceIdAgent() {
        if (coreDataShadow != null){
            return getServerDeviceId();
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getServerDeviceIdAgent();
        }
        return "";
    }

    /**
     * Ignores the shadow entirely; only the callback can receive monitor reports.
     */
    public void reportMonitor(String service, JSONObject metrics, JSONObject dimens, JSONObject attribute) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.reportMonitor(service, metrics, dimens, attribute);
        }
    }

    public String getSDKVersion() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getSDKVersion();
            } catch (Exception e){
                return "";
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getSDKVersion();
        }
        return "";
    }

    /**
     * With a shadow present, this reports success without calling anything and without using
     * context, title, url or immerse.
     */
    public boolean showWebView(Context context, String title, String url, boolean immerse) {
        if (coreDataShadow != null){
            return true;
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.showWebView(context, title, url, immerse);
        }
        return false;
    }

    public Context getAppContext() {
        if (appInIndependentProcess != null){
            return appInIndependentProcess;
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getAppContext();
        }
        return null;
    }

    /**
     * Only the callback can turn debug on; the shadow is not consulted.
     */
    public boolean isDebug() {
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.isDebug();
        }
        return false;
    }

    public boolean isCnFlavor() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.isCnFlavor();
            } catch (Exception e){
                return false;
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.isCnFlavor();
        }
        return false;
    }

    public boolean isSanbox() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.isSandbox();
            } catch (Exception e){
                return false;
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.isSanbox();
        }
        return false;
    }

    public boolean isBoe() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.isBoe();
            } catch (Exception e){
                return false;
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.isBoe();
        }
        return false;
    }

    /**
     * The shadow receives only e.getMessage(), which may be null, plus the bundle. Anything it
     * throws, including a NullPointerException from a null e, is swallowed. The callback branch
     * receives the full exception object instead.
     */
    public void handleError (Exception e, Bundle logExtra) {
        if (coreDataShadow != null){
            try {
                coreDataShadow.handleError(e.getMessage(), logExtra);
            } catch (Exception e2){}
            return;
        }
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.handleError(e, logExtra);
        }
    }

    /**
     * -1 is returned both when the shadow throws and when no provider exists, so a caller cannot
     * tell those two cases apart.
     */
    public int isEmulator() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.isEmulator();
            } catch (Exception e){
                return -1;
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.isEmulator();
        }
        return -1;
    }

    /**
     * The shadow's common params are converted by RNUtil.jsonToMap. A failure either in fetching
     * or in converting them yields a fresh empty HashMap, as does having no provider at all.
     */
    public Map<String, Object> getCommonParams() {
        if (coreDataShadow != null){
            try {
                Map<String, Object> commonParamsMap = RNUtil.jsonToMap(coreDataShadow.getCommonParams());
                return commonParamsMap;
            } catch (Exception e){
                return new HashMap<>();
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getCommonParams();
        }
        return new HashMap<>();
    }

    /**
     * A shadow failure is swallowed, and the callback is skipped whenever a shadow is set, even if
     * the shadow call failed.
     */
    public void logSceneEvent(String sceneNmae, String event) {
        if (coreDataShadow != null){
            try {
                coreDataShadow.logSceneEvent(sceneNmae, event);
            } catch (Exception e){}
            return;
        }
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.logSceneEvent(sceneNmae, event);
        }
    }

    /**
     * Logging for memory use and scene start/end goes to the callback only; with only a shadow
     * set, nothing is logged.
     */
    public void logMemoryUsage() {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.logMemoryUsage();
        }
    }

    public void logSceneStart(Map<String, Object> bundle) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.logSceneStart(bundle);
        }
    }

    public void logSceneEnd() {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.logSceneEnd();
        }
    }

    /**
     * Each fallback builds a new empty Bundle, so callers may modify the result without affecting
     * later calls.
     */
    public Bundle getCommonRiskInfo() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getCommonRiskInfo();
            } catch (Exception e){
                return new Bundle();
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getCommonRiskInfo();
        }
        return new Bundle();
    }

    public Bundle getCommonDeviceInfo() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getCommonDeviceInfo();
            } catch (Exception e){
                return new Bundle();
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getCommonDeviceInfo();
        }
        return new Bundle();
    }

    /**
     * With a shadow present, only the shadow is written to. getDeviceLevel reads from the same
     * provider, so a set followed by a get stays consistent.
     */
    public void setDeviceLevel(String pref) {
        if (coreDataShadow != null){
            try {
                coreDataShadow.setDeviceLevel(pref);
            } catch (Exception e){}
            return;
        }
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.setDeviceLevel(pref);
        }
    }

    /**
     * "default" covers three cases: a shadow failure, no provider at all, and an empty or null
     * level from the callback, which is checked with TextUtils.isEmpty. For example, a callback
     * returning "" yields "default". The shadow's value is returned as-is, so an empty shadow
     * result stays "".
     */
    public String getDeviceLevel() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getDeviceLevel();
            } catch (Exception e){
                return "default";
            }
        }
        if (mBRNExtendCallBack != null) {
            String mDeviceLevelPref = mBRNExtendCallBack.getDeviceLevel();
            if (!TextUtils.isEmpty(mDeviceLevelPref)) {
                return mDeviceLevelPref;
            }
        }
        return "default";
    }

    public void notifyUnityListener(String key, Map<String, String> content) {
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.notifyUnityListener(key, content);
        }
    }

    /**
     * Returns "" rather than null when no token source is available or the shadow fails.
     */
    public String getAccessToken() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getAccessToken();
            } catch (Exception e){
                return "";
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getAccessToken();
        }
        return "";
    }

    /**
     * On the shadow path, the param map is serialized to a JSON string with Gson and passed along
     * with a stub callback. When that callback fires, the result string is parsed back into a map
     * by JSONUtil and handed to shareEventCallback. Any exception during setup is printed and
     * swallowed, and the method returns without trying the callback.
     */
    public void startShare(Map<String, Object> param, ShareEventCallback shareEventCallback) {
        if (coreDataShadow != null){
            try {
                coreDataShadow.share(new Gson().toJson(param), new IIPCShareCallback.Stub() {
                    @Override
                    public void onShareResult(String info) {
                        // Runs only when the shadow reports a result. shareEventCallback is
                        // captured from the enclosing call, so it must be non-null by then.
                        shareEventCallback.onShareResultEvent(JSONUtil.parseJSONstr2Map(info));
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        if (mBRNExtendCallBack != null) {
            mBRNExtendCallBack.onShareStart(param, shareEventCallback);
        }
    }

    public boolean isLogin() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.isLogin();
            } catch (Exception e){
                return false;
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.isLogin();
        }
        return false;
    }

    /**
     * English ("en") is the fallback both on a shadow failure and when no provider is set.
     */
    public String getAppLanguage() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getAppLanguage();
            } catch (Exception e){
                return "en";
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getAppLanguage();
        }
        return "en";
    }

    /**
     * Uses the same "en" fallback as getAppLanguage, for both failure and absence.
     */
    public String getRegisterCountry() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getRegisterCountry();
            } catch (Exception e){
                return "en";
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getRegisterCountry();
        }
        return "en";
    }

    /**
     * The fallback region is the integer 20, used both when the shadow throws and when there is no
     * provider.
     */
    public int getServerRegion() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getServerRegion();
            } catch (Exception e){
                return 20;
            }
        }
        if (mBRNExtendCallBack != null) {
            return mBRNExtendCallBack.getServerRegion();
        }
        return 20;
    }

    /**
     * The callback is never consulted here. The shadow's value is used if the call succeeds;
     * otherwise execution falls out of the catch to the public guest field. For example, with no
     * shadow this returns whatever GUEST_SERVER_ID holds, initially "".
     */
    public String getServerId() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getServerId();
            } catch (Exception e){}
        }
        return GUEST_SERVER_ID;
    }

    /**
     * Same resolution as getServerId: the shadow's value, or GUEST_SERVER_NAME when there is no
     * shadow or the call throws.
     */
    public String getServerName() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getServerName();
            } catch (Exception e){}
        }
        return GUEST_SERVER_NAME;
    }

    /**
     * Same resolution as getServerId: the shadow's value, or GUEST_ROLE_ID when there is no shadow
     * or the call throws.
     */
    public String getRoleId() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getRoleId();
            } catch (Exception e){
            }
        }
        return GUEST_ROLE_ID;
    }

    /**
     * Same resolution as getServerId: the shadow's value, or GUEST_ROLE_NAME when there is no
     * shadow or the call throws.
     */
    public String getRoleName() {
        if (coreDataShadow != null){
            try {
                return coreDataShadow.getRoleName();
            } catch (Exception e){

            }
        }
        return GUEST_ROLE_NAME;
    }


    /**
     * Contract the host app implements and registers through setExtendCallBack. Most forwarding
     * methods in BRNManager call the method of the same name here, while share start is forwarded
     * to onShareStart.
     */
    public interface BRNExtendCallBack {

        void setFreshMode(boolean isFreshMode);

        void setCommonPackage(String name);

        void setPrelodPackage(ArrayList<String> list);

        boolean isRNSupported();

        String getDefinedPackageName();

        String getRegexpRule(String key);

        void setRegexpRule(String key, String value);

        int getBundleMode();

        void setBundleMode(int mode);

        void postReactException(Exception t, HashMap info);

        void sendLog(String s, JSONObject json);

        void sendMonitorCommonLog(JSONObject body);

        <T> T createRetrofit(Class<T> service);

        <T> GumihoCalls requestNetwork(boolean isNoLongConn, boolean isGet, String domain, Map<String, Object> url, Map<String, String> params, Map<String, Object> body, Class<T> service, Object paramsObject, Map<String, String> headMap, String method, boolean isAction, boolean isPost);

        String getGumihoHost();

        String getGumihoVersion();

        String[] getVersionCode(String key, String route);

        String encrypt(String url);

        String getClipboardText();

        void clearClipboardText();

        String getAppID();

        String getGlobalVersion();

        Context getApplicatonContext();

        Application getApplication();

        void parserRoute(String url);

        boolean downloadPackage(List<String> url);

        void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data);

        String getServerDeviceId();

        String getServerDeviceIdAgent();

        void reportMonitor(String service, JSONObject metrics, JSONObject dimens, JSONObject attribute);

        String getSDKVersion();

        boolean showWebView(Context context, String title, String url, boolean immerse);

        Context getAppContext();

        boolean isDebug();

        boolean isCnFlavor();

        boolean isSanbox();

        boolean isBoe();

        /**
         * Unlike the shadow path, this receives the original exception object rather than only its
         * message.
         */
        void handleError (Exception e, Bundle mcaExtra);

        int isEmulator();

        Map<String, Object> getCommonParams();

        void logSceneEvent(String sceneNmae, String event);

        void logMemoryUsage();

        void logSceneStart(Map<String, Object> bundle);

        void logSceneEnd();

        String getGumihoCustom();

        Bundle getCommonRiskInfo();

        Bundle getCommonDeviceInfo();

        void setDeviceLevel(String pref);

        String getDeviceLevel();

        void notifyUnityListener(String key, Map<String, String> content);

        String getAccessToken();

        /**
         * Called by startShare only when no shadow is set. The implementation is expected to
         * report results through shareEventCallback.
         */
        void onShareStart(Map<String, Object> param, ShareEventCallback shareEventCallback);

        boolean isLogin();

        String getAppLanguage();

        String getRegisterCountry();

        int getServerRegion();

    }

}
