/*
 * Gives Unity static entry points around one ShareVK instance. Init creates and configures it
 * once. Every other method checks that it exists, forwards the call, and catches any Throwable so
 * nothing reaches the caller. Logging happens only when Utile.isDebug() is true. Calls made before
 * Init are ignored: the void ones log a warning, GetValue returns an empty string and
 * onActivityResult returns false.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public class VKManager {

    /**
     * Set once by Init and never cleared.
     */
    private static ShareVK staticVK = null;

    /**
     * A second Init is ignored, so new keys or a new Activity passed later do not apply.
     */
    public static void Init(Activity context, String appKey, String channel, String isAppKeysProd) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug("VK Init");
            }
            if (staticVK == null) {
                // The instance is assigned before configDeveloperInfo runs. If that call throws,
                // staticVK stays set and a later Init will not configure it again.
                staticVK = new ShareVK(context);
                staticVK.configDeveloperInfo(appKey, channel, isAppKeysProd);
            } else {
                if (Utile.isDebug()) {
                    Utile.LogWarn("VK Init Twice");
                }
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK Init, error: " + e.toString());
            }
        }
    }

    public static void Login() {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug("VK Login");
            }
            if (staticVK == null) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("Need Init VK First");
                }
            } else {
                staticVK.login();
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK Login, error: " + e.toString());
            }
        }
    }

    public static void Logout() {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug("VK Logout");
            }
            if (staticVK == null) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("Need Init VK First");
                }
            } else {
                staticVK.logout();
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK Logout, error: " + e.toString());
            }
        }
    }

    /**
     * Passes the given name to ShareVK.setGameObjectName.
     */
    public static void SetCallback(String object) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug("VK SetCallback: " + object);
            }
            if (staticVK == null) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("Need Init VK First");
                }
            } else {
                staticVK.setGameObjectName(object);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK SetCallback, error: " + e.toString());
            }
        }
    }

    public static void Share(HashMap<String, String> parameters) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug("VK Share");
            }
            if (staticVK == null) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("Need Init VK First");
                }
            } else {
                staticVK.Share(parameters);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK Share, error: " + e.toString());
            }
        }
    }

    public static void SendMessage(HashMap<String, Object> parameters) {
        try {
            if (Utile.isDebug()) {
                // toString is called only in debug, and any exception it raises is caught below.
                Utile.LogDebug("VK SendMessage, parameters: " + parameters.toString());
            }
            if (staticVK == null) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("Need Init VK First");
                }
            } else {
                staticVK.SendMessage(parameters);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK SendMessage, error: " + e.toString());
            }
        }
    }

    public static void GetFriendList() {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug("VK GetFriendList");
            }
            if (staticVK == null) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("Need Init VK First");
                }
            } else {
                staticVK.VKGetFriendList();
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK GetFriendList, error: " + e.toString());
            }
        }
    }

    /**
     * Returns an empty string when there is no instance or when getValue throws.
     */
    public static String GetValue(String key) {
        String ret = "";
        try {
            if (staticVK != null) {
                if (Utile.isDebug()) {
                    Utile.LogDebug("VK GetValue, key: " + key);
                }
                ret = staticVK.getValue(key);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK GetValue, error: " + e.toString());
            }
        }
        return ret;
    }

    /**
     * Returns ShareVK's result, or false when there is no instance or the call throws.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean ret = false;
        try {
            if (staticVK != null) {
                if (Utile.isDebug()) {
                    Utile.LogDebug("VK onActivityResult");
                }
                ret = staticVK.onActivityResult(requestCode, resultCode, intent);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("VK onActivityResult, error: " + e.toString());
            }
        }
        return ret;
    }
}
