/*
 * Turns JSON strings and maps from a game host into GarriMexSupport calls for setup, login, user
 * info and showing the support UI, and sends SDK events back to a Unity game object. init checks
 * its JSON and may turn on extra regional support. internalInit then starts the SDK and registers
 * three async listeners, whose callbacks forward data through SendUnityMessage by reflection. init
 * and the setters store sandbox, mUrlParams and mAvatarUrl in static fields, which the listeners
 * and updateUserInfo read later. mIsSetEventCallback records whether listeners are registered, so
 * a second init unregisters the earlier set before adding new ones.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.garrimex.config.ApiConfig;
import net.garrimex.config.LoginConfig;
import net.garrimex.config.UserConfig;
import net.garrimex.config.enums.PublishCountryOrRegion;
import net.garrimex.event.Acknowledgment;
import net.garrimex.event.AsyncEventListener;
import net.garrimex.event.EventType;
import net.garrimex.init.GarriMexSupport;

import org.json.JSONObject;

/**
 * Static bridge between the game host and GarriMexSupport. All state is shared process-wide, and
 * every failure is either swallowed or logged only when sandbox is true.
 */
public class ElvaServiceHelper {

    private static final String TAG = "ElvaServiceHelper";
    /**
     * Set by init from the JSON sandbox flag and gates most logging, so errors before init or with
     * sandbox false are silent; it keeps its old value if init's JSON fails to parse.
     */
    private static boolean sandbox;
    /**
     * True from addEvent until removeEvent, which lets internalInit drop old listeners before
     * registering again.
     */
    private static boolean mIsSetEventCallback;

    /**
     * Appended to clicked URLs that contain intercept-click=true; while it is empty, such URLs
     * open in an external viewer instead.
     */
    private static String mUrlParams;
    /**
     * Sent with every later updateUserInfo call once it is non-empty, so it must be set before the
     * user update it should go with.
     */
    private static String mAvatarUrl;

    /**
     * Returns an empty string instead of null when the SDK call throws or returns null, so callers
     * can use the result directly.
     */
    public static String getSDKVersion() {

        String version = "";
        try {

            version = GarriMexSupport.getSDKVersion();

        } catch (Throwable t) {

            Log.e(TAG, "getSDKVersion, Throwable: " + t.toString());

        }

        return version != null ? version : "";

    }

    /**
     * optString gives an empty string for missing keys, so only domain2 and appid_android are
     * checked here; the other fields stay optional.
     */
    public static void init(Activity activity, String jsonParamsStr) {

        if (TextUtils.isEmpty(jsonParamsStr)) {

            Log.e(TAG, "init, parameters is null or Empty");
            return;

        }

        String appid_android;
        String domain2;
        String language;
        String gameObjectName;
        String loginCountry;
        String userId;
        try {

            JSONObject json = new JSONObject(jsonParamsStr);
            // sandbox is read first, so the checks below log according to the new flag.
            sandbox = json.optBoolean("sandbox");
            domain2 = json.optString("domain2");
            appid_android = json.optString("appid_android");
            language = json.optString("language");
            gameObjectName = json.optString("gameObjectName");
            loginCountry = json.optString("loginCountry");
            userId = json.optString("userId");

        } catch (Throwable t) {

            // On malformed JSON, sandbox still holds the previous call's value, which is false on
            // the first call.
            if (sandbox) {

                Log.e(TAG, "init, Throwable: " + t.toString());

            }

            return;

        }

        if (TextUtils.isEmpty(domain2)) {

            if (sandbox) {

                Log.e(TAG, "init, domain2 is null or Empty");

            }

            return;

        }
        if (TextUtils.isEmpty(appid_android)) {

            if (sandbox) {

                Log.e(TAG, "init, appid_android is null or Empty");

            }

            return;

        }
        // The match is exact and case-sensitive; any other value, including empty, adds no
        // regional support.
        if (loginCountry.equals("IN")) {

            GarriMexSupport.additionalSupportFor(PublishCountryOrRegion.IN);

        }
        if (loginCountry.equals("CN")) {

            GarriMexSupport.additionalSupportFor(PublishCountryOrRegion.CN);

        }

        // Login with userId runs only after the SDK is initialized and the listeners are
        // registered.
        internalInit(activity, gameObjectName, domain2, appid_android, language);
        if (!TextUtils.isEmpty(userId)) {

            loginWithUserId(userId);

        }

    }

    public static void setHostActivity(Activity activity) {}
    public static void useDevice() {}
    public static void registerDeviceToken(String fcmToken, boolean isTppPush) {}

    /**
     * Takes userTags from the custom-tag-game entry and passes the whole map as a JSON string to
     * the five-argument overload; any exception here is dropped silently.
     */
    public static void updateUserInfo(String sdkUserId, String role, String serverId, HashMap customDataParams) {

        try {

            // no custom data given: update the plain user fields only
            if (customDataParams == null) {

                updateUserInfo(sdkUserId, role, serverId, "", null);
                return;

            }

            String userTags = "";
            JSONObject customDataSelf;
            try {

                // If the map constructor throws, the fallback keeps only String-keyed entries,
                // wrapped with JSONObject.wrap.
                customDataSelf = new JSONObject(customDataParams);

            } catch (Throwable t) {

                customDataSelf = copyStringKeyedEntries(customDataParams);

            }
            Iterator it = customDataParams.entrySet().iterator();
            try {

                // Each key and value is cast to String. For example, with {level=5,
                // custom-tag-game=vip}, reaching level first throws ClassCastException, so
                // userTags stays empty while customData still carries both entries. HashMap order
                // decides which entry comes first.
                while (it.hasNext()) {

                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String)entry.getKey();
                    String val = (String)entry.getValue();
                    if (key.equals("custom-tag-game")) {

                        userTags = val;
                        break;

                    }

                }

            } catch (Throwable t) {

                if (sandbox) {

                    Log.e(TAG, "updateUserInfo, custom-tag-game, Throwable: " + t.toString());

                }

            }

            updateUserInfo(sdkUserId, role, serverId, userTags, customDataSelf.toString());

        } catch (Throwable t) {}

    }

    /**
     * Skips non-String keys and any entry whose put throws, so the result can hold fewer entries
     * than the map.
     */
    private static JSONObject copyStringKeyedEntries(Map map) {

        JSONObject json = new JSONObject();
        for (Object o : map.entrySet()) {

            Map.Entry entry = (Map.Entry) o;
            if (entry.getKey() instanceof String) {

                try {

                    json.put((String) entry.getKey(), JSONObject.wrap(entry.getValue()));

                } catch (Throwable t) {}

            }

        }
        return json;

    }

    /**
     * Only non-empty arguments are set, so a null or empty argument leaves that field unset on the
     * builder.
     */
    public static void updateUserInfo(String sdkUserId, String role, String serverId, String userTags, String customData) {

        try {

            UserConfig.Builder builder = new UserConfig.Builder();
            if (!TextUtils.isEmpty(sdkUserId)) {

                // A non-empty sdkUserId also triggers a login before the user info is sent.
                loginWithUserId(sdkUserId);

            }
            if (!TextUtils.isEmpty(role)) {

                builder.setUserName(role);

            }
            if (!TextUtils.isEmpty(serverId)) {

                builder.setServerId(serverId);

            }
            if (!TextUtils.isEmpty(userTags)) {

                builder.setUserTags(userTags);

            }
            if (!TextUtils.isEmpty(customData)) {

                builder.setCustomData(customData);

            }
            if (!TextUtils.isEmpty(mAvatarUrl)) {

                builder.setAvatarUrl(mAvatarUrl);

            }

            GarriMexSupport.updateUserInfo(builder.build());

        } catch (Throwable t) {

            if (sandbox) {

                Log.e(TAG, "updateUserInfo, Throwable: " + t.toString());

            }

        }

    }

    /**
     * Ignores null or empty ids and uses the plain-id login overload, unlike login(String), which
     * builds a LoginConfig.
     */
    public static void loginWithUserId(String userId) {

        if (TextUtils.isEmpty(userId)) {

            return;

        }

        GarriMexSupport.login(userId);

    }

    /**
     * Expects a JSON object with a non-empty userId.
     */
    public static void login(String jsonParamsStr) {

        if (TextUtils.isEmpty(jsonParamsStr)) {

            Log.e(TAG, "login, parameters is null or Empty");
            return;

        }

        String userId;
        try {

            JSONObject json = new JSONObject(jsonParamsStr);
            userId = json.optString("userId");

        } catch (Throwable t) {

            if (sandbox) {

                Log.e(TAG, "login, Throwable: " + t.toString());

            }

            return;

        }

        if (TextUtils.isEmpty(userId)) {

            if (sandbox) {

                Log.e(TAG, "login, userId is null or Empty");

            }

            return;

        }

        LoginConfig config = new LoginConfig.Builder().setUserId(userId).build();
        GarriMexSupport.login(config);

    }

    /**
     * Delegates with priority set to Integer.MAX_VALUE.
     */
    public static void showElvaChatServiceOPFrom2dx(String gameUserId, String nickName, String serverId, String serverName, int vipGrade, String title, HashMap<String, Object> pluginArguments) {

        showElvaChatServiceOPFrom2dx(gameUserId, nickName, serverId, serverName, vipGrade, title, pluginArguments, Integer.MAX_VALUE);

    }

    public static void showElvaChatServiceOPFrom2dx(String gameUserId, String nickName, String serverId, String serverName, int vipGrade, String title, HashMap<String, Object> pluginArguments, int priority) {

        String anotherWelcomeText = "";
        String WelcomeMessage = "";
        // User info, with pluginArguments as custom data, is pushed before the UI opens; a null
        // map takes the path with no custom data.
        updateUserInfo(gameUserId, nickName, serverId, pluginArguments);

        try {

            // A null map or a key mapped to null throws here. Any value read before the throw is
            // kept, and the other stays empty, so the config falls back to unset fields.
            anotherWelcomeText = pluginArguments.containsKey("anotherWelcomeText") ? pluginArguments.get("anotherWelcomeText").toString() : "";
            WelcomeMessage = pluginArguments.containsKey("WelcomeMessage") ? pluginArguments.get("WelcomeMessage").toString() : "";

        } catch (Throwable t) {

            if (sandbox) {

                Log.e(TAG, "showElvaChatServiceOPFrom2dx, anotherWelcomeText, Throwable: " + t.toString());

            }

        }

        try {

            ApiConfig.Builder builder = new ApiConfig.Builder();
            if (!TextUtils.isEmpty(anotherWelcomeText)) {

                // anotherWelcomeText is passed as the entrance id, not as welcome text.
                builder.setEntranceId(anotherWelcomeText);

            }
            if (!TextUtils.isEmpty(WelcomeMessage)) {

                builder.setWelcomeMessage(WelcomeMessage);

            }

            GarriMexSupport.show(builder.build());

        } catch (Throwable t) {

            if (sandbox) {

                Log.e(TAG, "showElvaChatServiceOPFrom2dx, Throwable: " + t.toString());

            }

        }

    }

    public static void setName(String userName) {}
    public static void setAppId(String appId) {}
    public static void setEvaluateStar(int num) {}

    public static void setUserId(String sdkUserId) {

        updateUserInfo(sdkUserId, null, null, null);

    }
    public static void setUserName(String roleName) {

        updateUserInfo(null, roleName, null, null);

    }
    public static void setServerId(int serverId) {

        // Sent as a decimal string, e.g. 42 becomes "42".
        updateUserInfo(null, null, serverId+"", null);

    }
    /**
     * Null or empty languages are ignored, so the current SDK language stays.
     */
    public static void setSDKLanguage(String language) {

        if (TextUtils.isEmpty(language)) {

            return;

        }

        try {

            GarriMexSupport.updateSDKLanguage(language);

        } catch(Throwable t) {

            if (sandbox) {

                Log.e(TAG, "setSDKLanguage, Throwable: " + t.toString());

            }

        }

    }

    /**
     * Listeners are unregistered before the SDK is uninstalled; if removeEvent throws, the
     * uninstall call is skipped.
     */
    public static void uninstall() {

        try {

            removeEvent();
            GarriMexSupport.uninstall();

        } catch (Throwable t) {

            if (sandbox) {

                Log.e(TAG, "uninstall, Throwable: " + t.toString());

            }

        }

    }

    public static void setUrlParams(String mParams) {

        mUrlParams = mParams;

    }

    public static void setAvatarUrl(String avatarUrl) {

        mAvatarUrl = avatarUrl;

    }

    /**
     * The overload is chosen by whether language is empty; if initialize throws, no listeners are
     * registered.
     */
    private static void internalInit(Activity activity, String gameObjectName, String domain2, String appid_android, String language) {

        try {

            if (TextUtils.isEmpty(language)) {

                GarriMexSupport.initialize(activity, domain2, appid_android);

            }
            else {

                GarriMexSupport.initialize(activity, domain2, appid_android, language);

            }

            if (mIsSetEventCallback) {

                removeEvent();

            }

            addEvent(activity, gameObjectName);

        } catch (Throwable t) {

            if (sandbox) {

                Log.e(TAG, "internalInit, Throwable: " + t.toString());

            }

        }

    }

    /**
     * activity and gameObjectName are captured, so each callback targets the values from the init
     * call that registered it.
     */
    private static void addEvent(final Activity activity, final String gameObjectName) {

        GarriMexSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {

            @Override
            public void onAsyncEventReceived(String data, Acknowledgment acknowledgment) {

                // Forwards the raw event data to the game object's OnInitSuccess method.
                SendUnityMessage(gameObjectName, "OnInitSuccess", data);

            }

        });

        GarriMexSupport.registerAsyncEventListener(EventType.URL_CLICK, new AsyncEventListener() {

            @Override
            public void onAsyncEventReceived(String data, Acknowledgment acknowledgment) {

                if (sandbox) {

                    Log.d(TAG, "addEvent, onAsyncEventReceived, URL_CLICK, " + data);

                }

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.optString("url");
                    // URLs with the invite prefix close the SDK UI if it is showing, then go to
                    // the game's OnAsyncURLClickEventReceived method instead of being opened.
                    if (url != null && url.startsWith("https://garrimex/appinvites")) {

                        if (GarriMexSupport.isGarriMexShowing()) {

                            GarriMexSupport.close();

                        }

                        SendUnityMessage(gameObjectName, "OnAsyncURLClickEventReceived", url);

                    }
                    else {

                        Intent intent;
                        // For example, "x?intercept-click=true" with mUrlParams "&a=1" is shown in
                        // the SDK as "x?intercept-click=true&a=1". The join is plain
                        // concatenation, so mUrlParams must supply its own separator.
                        if (url.contains("intercept-click=true") && !TextUtils.isEmpty(mUrlParams)) {

                            GarriMexSupport.showUrl(url+mUrlParams);

                        }
                        else {

                            // Otherwise the URL opens through an ACTION_VIEW intent from the
                            // captured activity; if no app handles it, the exception goes to the
                            // catch below.
                            Uri uri = Uri.parse(url);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);

                        }

                    }

                } catch (Throwable t) {

                    if (sandbox) {

                        Log.e(TAG, "EventType.URL_CLICK, Throwable: " + t.toString());

                    }

                }

            }

        });

        GarriMexSupport.registerAsyncEventListener(EventType.USER_LOGIN, new AsyncEventListener() {

            @Override
            public void onAsyncEventReceived(String data, Acknowledgment acknowledgment) {

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    // A missing code defaults to -100 and counts as a failure; only code 1 is
                    // success, and failures are only logged.
                    int code = jsonObject.optInt("code", -100);
                    String message = jsonObject.optString("message");
                    if (code != 1) {

                        if (sandbox) {

                            Log.w(TAG, "EventType.USER_LOGIN error, code: " + code + ", message: " + message);

                        }

                    }

                } catch (Throwable t) {

                    if (sandbox) {

                        Log.e(TAG, "EventType.USER_LOGIN, Throwable: " + t.toString());

                    }

                }

            }

        });

        // Set only after all three registrations succeed.
        mIsSetEventCallback = true;

    }

    /**
     * Unregisters the same three event types that addEvent registers.
     */
    private static void removeEvent() {

        GarriMexSupport.unregisterAsyncEventListener(EventType.INITIALIZATION);
        GarriMexSupport.unregisterAsyncEventListener(EventType.URL_CLICK);
        GarriMexSupport.unregisterAsyncEventListener(EventType.USER_LOGIN);
        mIsSetEventCallback = false;

    }

    /**
     * Silently does nothing when either name is empty.
     */
    private static void SendUnityMessage(String gameObjectName, String functionName, String message) {

        if (TextUtils.isEmpty(gameObjectName)) {

            return;

        }
        if (TextUtils.isEmpty(functionName)) {

            return;

        }

        try {

            message = message == null ? "" : message;
            // UnityPlayer is looked up by reflection, so this class loads without Unity; outside a
            // Unity app Class.forName throws and the message is dropped.
            Class libCls = Class.forName("com.unity3d.player.UnityPlayer");

            @SuppressWarnings("rawtypes")
            Class[] args = new Class[3];
            args[0] = String.class;
            args[1] = String.class;
            args[2] = String.class;

            Method method = libCls.getDeclaredMethod("UnitySendMessage", args);
            method.setAccessible(true);
            // The Class object is passed as the target; invoke ignores the target for a static
            // method.
            method.invoke(libCls, gameObjectName, functionName, message);

        } catch (Throwable t) {

            if (sandbox) {

                Log.e(TAG, "SendUnityMessage, Throwable: " + t.toString());

            }

        }

    }

}
