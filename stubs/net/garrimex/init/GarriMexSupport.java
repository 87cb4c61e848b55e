// Stand-in for the customer-service SDK's entry class (net.garrimex.init.GarriMexSupport, not
// served), whose help-center screens and support server are not rebuilt here. It keeps what the
// game hands it (init, region, user, user info, language, what is shown) and prints each call under
// the log tag GarriMexSupport; a listener registered for INITIALIZATION or USER_LOGIN is told on the
// main thread once the SDK is initialized or a user logs in.
package net.garrimex.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.garrimex.config.ApiConfig;
import net.garrimex.config.LoginConfig;
import net.garrimex.config.UserConfig;
import net.garrimex.config.enums.PublishCountryOrRegion;
import net.garrimex.event.Acknowledgment;
import net.garrimex.event.AsyncEventListener;
import net.garrimex.event.EventType;

import org.json.JSONObject;

public class GarriMexSupport {
    private static final String TAG = "GarriMexSupport";

    private static final Map<EventType, AsyncEventListener> listeners = new EnumMap<>(EventType.class);
    private static final Set<PublishCountryOrRegion> regions = EnumSet.noneOf(PublishCountryOrRegion.class);
    private static boolean initialized;
    private static String userId = "";
    private static boolean showing;

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void additionalSupportFor(PublishCountryOrRegion region) {
        regions.add(region);
        Log.i(TAG, "additionalSupportFor " + region);
    }

    public static void initialize(Activity activity, String domain, String appId) {
        initialize(activity, domain, appId, "");
    }

    public static void initialize(Activity activity, String domain, String appId, String language) {
        initialized = true;
        Log.i(TAG, "initialize domain=" + domain + " appId=" + appId + " language=" + language + " regions=" + regions);
        post(EventType.INITIALIZATION, result(1, "initialized", "appId", appId));
    }

    public static void login(String userId) {
        GarriMexSupport.userId = userId;
        Log.i(TAG, "login userId=" + userId);
        post(EventType.USER_LOGIN, initialized ? result(1, "logged in", "userId", userId) : result(0, "not initialized", "userId", userId));
    }

    public static void login(LoginConfig config) {
        login(config.getUserId());
    }

    public static void updateUserInfo(UserConfig config) {
        Log.i(TAG, "updateUserInfo userId=" + userId + " " + config);
    }

    public static void updateSDKLanguage(String language) {
        Log.i(TAG, "updateSDKLanguage " + language);
    }

    public static void show(ApiConfig config) {
        showing = true;
        Log.i(TAG, "show userId=" + userId + " " + config);
    }

    public static void showUrl(String url) {
        showing = true;
        Log.i(TAG, "showUrl " + url);
    }

    public static boolean isGarriMexShowing() {
        return showing;
    }

    public static void close() {
        showing = false;
        Log.i(TAG, "close");
    }

    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        listeners.put(type, listener);
    }

    public static void unregisterAsyncEventListener(EventType type) {
        listeners.remove(type);
    }

    public static void uninstall() {
        initialized = false;
        showing = false;
        userId = "";
        regions.clear();
        listeners.clear();
        Log.i(TAG, "uninstall");
    }

    private static String result(int code, String message, String key, String value) {
        try {
            return new JSONObject().put("code", code).put("message", message).put(key, value).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The event goes to the listener registered for it when the main thread gets to it. */
    private static void post(EventType type, String data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AsyncEventListener listener = listeners.get(type);
            if (listener != null) {
                listener.onAsyncEventReceived(data, new Acknowledgment() {});
            }
        });
    }
}
