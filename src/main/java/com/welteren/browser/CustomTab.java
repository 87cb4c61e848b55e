package com.welteren.browser;

import android.app.Activity;
import android.util.Log;

import com.weltara.sdk.gsdk.base.UnityBridge;

/**
 * Public entry point for opening URLs in a Chrome Custom Tab.
 *
 * <p>Manages the GameObject/Method pair used for U3D SendMessage callbacks.
 */
public final class CustomTab {

    private static final String TAG = "CustomTab";

    private static String sGameObject;
    private static String sCallbackMethod;

    // no instances
    private CustomTab() {
    }

    /**
     * Initialise the plugin with the Unity callback target.
     *
     * @param gameObject Unity GameObject name.
     * @param method     Unity method name to receive callbacks.
     */
    public static void init(String gameObject, String method) {
        // Each call replaces the target, and later callbacks go to the most recent pair.
        sGameObject = gameObject;
        sCallbackMethod = method;
        Log.d(TAG, "init: gameObject=" + gameObject + ", method=" + method);
    }

    /**
     * Open the given URL in a Chrome Custom Tab.
     *
     * @param activity Current foreground Activity.
     * @param url      URL to open.
     */
    public static void open(Activity activity, String url) {
        // Null or empty input is only logged; no activity starts and Unity gets no callback.
        if (activity == null || url == null || url.isEmpty()) {
            Log.e(TAG, "open: activity or url is null/empty");
            return;
        }
        CustomTabManager.launch(activity, url);
    }

    // ------------------------------------------------------------------
    // Callback actions and helpers used by CustomTabActivity / RedirectActivity
    // ------------------------------------------------------------------

    public static final String ACTION_REDIRECT = "OnRedirectActivityLaunch";
    public static final String ACTION_CLOSE = "OnCustomTabClose";

    static final String DELIMITER = "|";

    /**
     * Send a U3D message through {@link UnityBridge}; dropped if
     * {@link #init} has not been called.
     */
    static void sendCallback(String type, String params) {
        // Callbacks that arrive before init are dropped, not queued. Call init before open, or the
        // redirect and close messages never reach Unity.
        if (sGameObject == null || sCallbackMethod == null) {
            Log.w(TAG, "sendCallback: not initialized, dropping action=" + type);
            return;
        }
        if (params == null) {
            params = "";
        }
        UnityBridge.sendMessage(sGameObject, sCallbackMethod, params);
    }
}
