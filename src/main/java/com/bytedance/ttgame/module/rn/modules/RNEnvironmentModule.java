/*
 * Exposes device, environment, account and game role values to React Native JavaScript by reading
 * them from BRNManager.newInstance() each time they are asked for. Every @ReactMethod calls
 * BridgeLogUtil.reportBegin and reportEnd around its work, with a name made of the module name and
 * a method suffix. Most methods then resolve the promise at once with a map built from those
 * reads. getConstants gives JavaScript a snapshot of similar values when the bridge sets the
 * module up. The static getEnv turns BRNManager's flags into one environment string, and both
 * getConstants and the getEnv promise method use it.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.modules.BridgeLogUtil;
import com.bytedance.ttgame.rn.market.MarketConfig;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RNEnvironmentModule extends ReactContextBaseJavaModule {
    public static final int AMERICA_HOST_TAG = 20;

    /**
     * Keys shared by getConstants and the promise results, so JavaScript finds a value under the
     * same name both ways; APP_ID and SDK_APP_ID both carry getAppID().
     */
    private static final String IS_EMULATOR = "isEmulator";
    private static final String GUMIHO_VERSION = "gumiho_version";
    private static final String SDK_VERSION = "sdk_version";
    private static final String SDK_APP_ID = "sdk_app_id";
    private static final String APP_ID = "aid";
    private static final String DID = "did";
    private static final String ENV = "env";
    /**
     * BOE, SANDBOX and ON_LINE are the only three strings the static getEnv can return.
     */
    private static final String BOE = "boe";
    private static final String SANDBOX = "sandbox";
    private static final String ON_LINE = "online";
    private static final String CHANNEL = "channel";
    private static final String MODULE_NAME = "RNEnvironmentModule";
    private static final String EMULATOR_BRAND = "emulatorBrand";

    public static final int SIG_HOST_TAG = 10;
    /**
     * The checks run in order: isBoe first, then isSanbox, else online. So if both flags are true
     * the result is "boe", and "online" is returned only when neither flag is set.
     */
    public static String getEnv() {
        return BRNManager.newInstance().isBoe() ? BOE
                : BRNManager.newInstance().isSanbox() ? SANDBOX
                : ON_LINE;
    }

    public RNEnvironmentModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getUserInfo(Promise promise) {
        // Begin and end are reported under one name, here "RNEnvironmentModule-getUserInfo", so
        // the pair can be matched.
        BridgeLogUtil.reportBegin(getName() + "-getUserInfo", "");
        WritableMap result = Arguments.createMap();
        result.putString("access_token", BRNManager.newInstance().getAccessToken());
        promise.resolve(result);
        BridgeLogUtil.reportEnd(getName() + "-getUserInfo", "");
    }

    @ReactMethod
    public void getCommonParams(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-getCommonParams", "");
        Map<String, Object> map = new HashMap<>();
        // The common params are copied first and the two puts follow, so "did" and
        // "gumiho_version" replace any entries with those keys that getCommonParams returned.
        map.putAll(BRNManager.newInstance().getCommonParams());
        map.put(DID, BRNManager.newInstance().getServerDeviceId());
        map.put(GUMIHO_VERSION, BRNManager.newInstance().getGumihoVersion());
        // makeNativeMap turns the plain Java map into a bridge map that the promise can carry to
        // JavaScript.
        promise.resolve(Arguments.makeNativeMap(map));
        BridgeLogUtil.reportEnd(getName() + "-getCommonParams", "");
    }

    @ReactMethod
    public void getGameRoleAndServer(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-getGameRoleAndServer", "");
        WritableMap result = Arguments.createMap();
        result.putString("server_id", BRNManager.newInstance().getServerId());
        result.putString("server_name", BRNManager.newInstance().getServerName());
        result.putString("role_id", BRNManager.newInstance().getRoleId());
        result.putString("role_name", BRNManager.newInstance().getRoleName());
        promise.resolve(result);
        BridgeLogUtil.reportEnd(getName() + "-getGameRoleAndServer", "");
    }

    @ReactMethod
    public void isLogin(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-isLogin", "");
        WritableMap result = Arguments.createMap();
        result.putBoolean("is_login", BRNManager.newInstance().isLogin());
        promise.resolve(result);
        BridgeLogUtil.reportEnd(getName() + "-isLogin", "");
    }

    @ReactMethod
    public void getEnv(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-getEnv", "");
        WritableMap result = Arguments.createMap();
        result.putString(ENV, getEnv());
        // Two keys carry the same getServerRegion() value, so a script that reads either name gets
        // it.
        result.putInt("hostLoaction",BRNManager.newInstance().getServerRegion());
        result.putInt("serverRegion",BRNManager.newInstance().getServerRegion());
        result.putString("hostUrl",BRNManager.newInstance().getGumihoHost());
        promise.resolve(result);
        BridgeLogUtil.reportEnd(getName() + "-getEnv", "");
    }

    @ReactMethod
    public void showDebugOption(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-showDebugOption", "");
        ReactApplicationContext reactContext = getReactApplicationContext();
        Activity activity = getCurrentActivity();
        // Without both a context and a current activity there is no UI thread to post to, so the
        // call is rejected with the message "failed".
        if (reactContext == null || activity == null) {
            promise.reject("failed");
        } else {
            final CatalystInstance mCatalystInstance = reactContext.getCatalystInstance();
            if (mCatalystInstance != null) {
                // The dev options dialog is UI work, so it is posted to the activity's UI thread
                // instead of running on the bridge thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dev menu belongs to the DevSupportManager, the context's exception
                        // handler when developer support is on.
                        if (reactContext.getExceptionHandler() instanceof DevSupportManager) {
                            ((DevSupportManager) reactContext.getExceptionHandler()).showDevOptionsDialog();
                        }
                    }
                });
                // The promise resolves with an empty map right after the runnable is posted. This
                // happens before the dialog appears, and it happens even when the exception
                // handler is not a DevSupportManager and no dialog is shown.
                WritableMap result = Arguments.createMap();
                promise.resolve(result);
            } else {
                promise.reject("failed");
            }
        }
        BridgeLogUtil.reportEnd(getName() + "-showDebugOption", "");
    }

    @ReactMethod
    public void isEmulator(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-isRealGetModel", "");
        // With a null promise nothing is resolved, but the end is still reported with "success".
        if (promise != null) {
            WritableMap map = Arguments.createMap();
            // The value goes out with putInt, so JavaScript receives a number rather than a
            // boolean.
            map.putInt(IS_EMULATOR, BRNManager.newInstance().isEmulator());
            promise.resolve(map);
        }
        BridgeLogUtil.reportEnd(getName() + "-isRealGetModel", "success");
    }

    @ReactMethod
    public void getSecretUid(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-getSecretUid", "");
        WritableMap result = Arguments.createMap();
        promise.resolve(result);
        BridgeLogUtil.reportEnd(getName() + "-getSecretUid", "");
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // React Native reads these values when it sets up the module, so they are fixed from then
        // on. Later changes, for example to the environment, are only seen through the promise
        // methods.
        Map<String, Object> constants = new HashMap<>();
        constants.put(IS_EMULATOR, BRNManager.newInstance().isEmulator());
        constants.put(GUMIHO_VERSION, BRNManager.newInstance().getGumihoVersion());
        constants.put(SDK_VERSION, BRNManager.newInstance().getSDKVersion());
        constants.put(SDK_APP_ID, BRNManager.newInstance().getAppID());
        constants.put(DID, BRNManager.newInstance().getServerDeviceId());
        constants.put(ENV, getEnv());
        constants.put(APP_ID, BRNManager.newInstance().getAppID());
        return constants;
    }

    @ReactMethod
    public void getCommonInfo(Promise promise) {
        BridgeLogUtil.reportBegin(getName() + "-getCommonInfo", "");
        HashMap<String, Object> result = new HashMap<>();
        HashMap<String, Object> data = new HashMap<>();
        data.putAll(result);
        data.put("access_token", BRNManager.newInstance().getAccessToken());
        // Joins the default Locale's language and country with an underscore, for example "en" and
        // "US" give "en_US"; an empty country gives "en_".
        data.put("language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        data.put("sdk_language", BRNManager.newInstance().getAppLanguage());
        data.put("did", BRNManager.newInstance().getServerDeviceId());
        data.put("sdk_app_id", BRNManager.newInstance().getAppID());
        data.put("sdk_version", new BRNManager().getSDKVersion());
        data.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());
        data.put("server_id", BRNManager.newInstance().getServerId());
        data.put("role_id", BRNManager.newInstance().getRoleId());
        data.put("role_name", BRNManager.newInstance().getRoleName());
        // Both friend fields are read from MarketConfig's static fields when this method runs, so
        // they hold whatever values were set there last.
        data.put("friend_role_id", MarketConfig.HOST_ROLE_ID);
        data.put("friend_uid", MarketConfig.HOST_GSDK_OPEN_ID);
        // The data map is wrapped by RNUtil.getSuccessRsp before it is resolved, so callers
        // receive that response shape rather than the bare map.
        promise.resolve(RNUtil.getSuccessRsp(data));
        BridgeLogUtil.reportEnd(getName() + "-getCommonInfo", "");
    }
}
