/*
 * Supplies a base implementation of the RN framework's extension callback. Most hooks are empty or
 * return fixed defaults, while common request parameters, network calls, encryption, error
 * forwarding to Unity and bundle configuration are wired to helpers. Values such as app ID, access
 * token, server device ID, device level and register country are read through accessors such as
 * getAppID, getAccessToken and getServerDeviceId. Bundle mode, common package and preload list
 * live in static RNConfig state, so they are shared by every instance.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.RNConfig;
import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.BaseRNErrorException;
import com.bytedance.ttgame.module.rn.net.GumihoOKhttpRequest;
import com.bytedance.ttgame.module.rn.net.OKhttpRequestClient;
import com.bytedance.ttgame.module.rn.utils.AppInfoUtil;
import com.bytedance.ttgame.module.rn.utils.StringUtils;
import com.bytedance.ttgame.module.rn.utils.UIUtils;
import com.bytedance.ttgame.rn.api.BundlePullApi;
import com.bytedance.ttgame.rn.network.GumihoCalls;
import com.bytedance.ttgame.rn.utils.AesCbcUtils;
import com.facebook.react.ReactInstanceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc： rn平台扩展回调
 */
public abstract class ExtendCallbackImp implements BRNManager.BRNExtendCallBack {
    /**
     * Key under which reportMonitor stores its extra object.
     */
    private static final String EXTRA = "extra";

    @Override
    public void notifyUnityListener(String s, Map<String, String> l) {

    }

    @Override
    public void logSceneStart(Map<String, Object> params) {

    }

    @Override
    public void logSceneEnd() {

    }

    @Override
    public void parserRoute(String schema) {

    }

    @Override
    public void logMemoryUsage() {

    }

    @Override
    public Bundle getCommonDeviceInfo() {
        // Uses the same keys and sources as the matching entries in getCommonParams.
        Bundle bundle = new Bundle();
        bundle.putString("gumiho_conf_level", getDeviceLevel());
        bundle.putString("sdk_language", BRNManager.newInstance().getAppLanguage());
        bundle.putString("register_country", getRegisterCountry());
        return bundle;
    }

    @Override
    public void clearClipboardText() {
    }

    @Override
    public <T> T createRetrofit(Class<T> aClass) {
        return null;
    }

    @Override
    public boolean isBoe() {
        return false;
    }

    /**
     * The SDK, global and Gumiho version strings are fixed literals, not read from the build.
     */
    @Override
    public String getSDKVersion() {
        return "35.0.1.0";
    }

    @Override
    public String getGlobalVersion() {
        return "35.0.1.0";
    }

    @Override
    public String getGumihoVersion() {
        return "35.1.0";
    }

    @Override
    public boolean isCnFlavor() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    /**
     * Because this returns false, getGumihoHost always picks the non-sandbox host unless a
     * subclass overrides it.
     */
    @Override
    public boolean isSanbox() {
        return false;
    }

    @Override
    public boolean showWebView(Context context, String url, String title, boolean gravityBottom) {
        return true;
    }

    @Override
    public void setRegexpRule(String key, String value) {

    }

    @Override
    public void setDeviceLevel(String level) {

    }

    @Override
    public String getClipboardText() {
        return "";
    }

    @Override
    public String getRegexpRule(String key) {
        return "";
    }

    @Override
    public boolean downloadPackage(List<String> uri) {
        return false;
    }

    @Override
    public void handleShareResultOnActivityResult(int requestcode, int resultCode, Intent data) {

    }

    @Override
    public void postReactException(Exception e, HashMap info) {

    }

    @Override
    public String getGumihoHost() {
        return isSanbox() ? "https://act-sandbox.vasnssdk.com/" : "https://gsdk.vasnssdk.com/";
    }


    @Override
    public void logSceneEvent(String category, String params) {

    }

    @Override
    public void reportMonitor(String category, JSONObject metric, JSONObject dimension,
            JSONObject extra) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException from put is printed and not rethrown.
            jsonObject.put(EXTRA, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendMonitorCommonLog(JSONObject params) {
        // Forwards params as the metric, with an empty category and null dimension and extra.
        reportMonitor("", params, null, null);
    }


    @Override
    public String getServerDeviceIdAgent() {
        // Returns the same value as getServerDeviceId.
        return getServerDeviceId();
    }

    @Override
    public Map<String, Object> getCommonParams() {
        Map<String, Object> map = new HashMap<>();
        // Both app ID keys use the same fallback: an empty getAppID gives "6571" for aid and
        // sdk_app_id, while "123" gives "123" for both.
        map.put("aid", TextUtils.isEmpty(getAppID()) ? "6571" : getAppID());
        map.put("sdk_app_id", !TextUtils.isEmpty(getAppID()) ? getAppID() : "6571");
        // Server name, role name, SDK version and RN support come from a BRNManager instance
        // obtained afresh for each key.
        map.put("server_name", BRNManager.newInstance().getServerName());
        map.put("role_name", BRNManager.newInstance().getRoleName());
        map.put("access_token", getAccessToken());
        map.put("device_platform", "android");
        map.put("version_code", AppInfoUtil.getAppVersionCode(getAppContext()));
        map.put("version_name", AppInfoUtil.getAppVersionName(getAppContext()));
        map.put("sdk_version", BRNManager.newInstance().getSDKVersion());
        map.put("device_id", getServerDeviceId());
        map.put("rn_support", BRNManager.newInstance().isRNSupported() ? "1" : "0");
        // Resolution is added only when non-empty, so the key can be absent from the map.
        String resolution = UIUtils.getScreenResolution(getAppContext());
        if (!StringUtils
                .isEmpty(resolution)) {
            map.put("resolution", resolution);
        }
        // The rnisrealmodel key carries isEmulator's result unchanged.
        map.put("rnisrealmodel", isEmulator());
        map.put("gumiho_conf_level", getDeviceLevel());
        map.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        map.put("device_type", Build.MODEL);
        map.put("device_brand", Build.BRAND);
        map.put("register_country", getRegisterCountry());        // 注册国家
        // Built as language, underscore, country from the default locale, for example "en_US"; a
        // locale with no country gives "en_".
        map.put("language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault()
                .getCountry());
        map.put("sdk_language", BRNManager.newInstance().getAppLanguage());
        map.put("gumiho_custom", getGumihoCustom());
        return map;
    }

    @Override
    public <T> GumihoCalls requestNetwork(boolean isPost, boolean isMain, String url,
            Map<String, Object> commonParams, Map<String, String> headerParams,
            Map<String, Object> bodyParams, Class<T> clazz, Object objSerializedName,
            Map<String, String> map, String userpass, boolean loadBlob, boolean uploadFile) {
        try {
            // Both the request builder and the HTTP client come from the OKhttpRequestClient
            // singleton.
            Request httpRequest = OKhttpRequestClient.getInstance().request(isPost, isMain, url, commonParams, headerParams, bodyParams, objSerializedName, map, userpass, loadBlob, uploadFile);
            Call call = OKhttpRequestClient.getInstance().getClient().newCall(httpRequest);
            return new GumihoOKhttpRequest<T>(call, clazz);
        } catch (Exception e) {
            Log.d("gumiho", "requestNetwork exception, check following log.");
            e.printStackTrace();
            // On any exception the caller still gets a wrapper, holding a null call and class, so
            // the return value is never null.
            return new GumihoOKhttpRequest<T>(null, null);
        }
    }

    @Override
    public String encrypt(String textToEncrypt) {
        // Null, empty input and encryption failures all return "", so callers cannot tell a
        // failure from empty input.
        if (TextUtils.isEmpty(textToEncrypt)) {
            return "";
        }
        try {
            return AesCbcUtils.encrypt(String.valueOf(textToEncrypt));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Application getApplication() {
        // The cast throws ClassCastException if getApplicatonContext does not return an
        // Application.
        return (Application) (getApplicatonContext());
    }

    @Override
    public void handleError(Exception e, Bundle params) {
        // Error codes: a BaseRNErrorException gives its own code, any other exception "-2001", and
        // a null exception "-9999" with an empty message.
        Map<String, Object> eventData = new HashMap<>();
        if (e != null) {
            if (e instanceof BaseRNErrorException) {
                eventData.put("error_code", ((BaseRNErrorException) e).getCode());
            } else {
                eventData.put("error_code", "-2001");
            }
            eventData.put("error_msg", e.getMessage());
        } else {
            eventData.put("error_code", "-9999");
            eventData.put("error_msg", "");
        }
        if (params != null) {
            // Missing type and inGameID fall back to "0" and "", the same values used when params
            // is null.
            eventData.put("scene_type", params.getString("type", "0"));
            eventData.put("ingame_id", params.getString("inGameID", ""));
        } else {
            eventData.put("scene_type", "0");
            eventData.put("ingame_id", "");
        }

        // The map is sent to Unity as an ERROR_MESSAGE action with an empty message text.
        UnityRegisterManager.notifyUnityListener(UnityRegisterManager.produceMessage(UnityRegisterManager.ERROR_MESSAGE, eventData));

    }

    @Override
    public void setBundleMode(int mode) {
        // Writes static RNConfig state that getBundleMode reads back, so the mode is shared across
        // instances.
        RNConfig.BUNDLE_MODE = mode;
    }

    @Override
    public void setCommonPackage(String commonPackageName) {
        // An empty name leaves the current common package unchanged.
        if (!TextUtils.isEmpty(commonPackageName)) {
            RNConfig.setCommonPackage(commonPackageName);
        }
    }

    @Override
    public void setPrelodPackage(ArrayList<String> preloadPackageList) {
        // A null or empty list leaves the current preload configuration unchanged.
        if (preloadPackageList != null && preloadPackageList.size() > 0) {
            RNConfig.setPrelodPackage(preloadPackageList);
        }
    }

    @Override
    public int getBundleMode() {
        return RNConfig.BUNDLE_MODE;
    }

    @Override
    public boolean isRNSupported() {
        return RNUtil.isSupportRN();
    }

    @Override
    public String getDefinedPackageName() {
        return getApplicatonContext().getPackageName();
    }

    @Override
    public String[] getVersionCode(String key, String version) {
        return BundlePullApi.getVersionCode(key, version);
    }

    @Override
    public void setFreshMode(boolean isSync) {
        // Stock React Native has no UI fresh mode to switch.
    }
}
