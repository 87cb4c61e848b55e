/*
 * Gives static entry points over one shared SDKVK, so callers never hold an instance. Init must
 * run first: it builds the instance from the Activity once and ignores later calls. Until then,
 * every other method returns early, or returns an empty string or false. Each entry point catches
 * Throwable, so no error reaches the caller, and failures appear only in the debug log.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class VKManager {
    private static String   mTAG   = "VKManager";
    /**
     * Copied into SDKVK only when Init creates it, so SetDebug after Init changes logging in this
     * class but not in SDKVK.
     */
    private static boolean mDebug = false;
    /**
     * Single instance for the process, never reset, so Init after Logout keeps using the same
     * object.
     */
    private static SDKVK staticVK = null;

    public static void SetDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * A second Init does not reconfigure the SDK, even with different arguments.
     */
    public static void Init(Activity activity, String appId, String appSecret, String apiVer) {
        try {
            if (mDebug) Log.d(mTAG, "VK Init");
            if (staticVK == null)
            {
                staticVK = new SDKVK(activity);
                staticVK.setDebug(mDebug);
                staticVK.configDeveloperInfo(appId, appSecret, apiVer);
            }
            else {
                if (mDebug) Log.w(mTAG, "VK Init Twice");
            }
        }
        catch(Throwable e) {
            if (mDebug) Log.e(mTAG, "VK Init, error: " + e.toString());
        }
    }

    /**
     * Names the game object that receives SDKVK's messages; until it is set, login, share and
     * friend results are dropped.
     */
    public static void SetCallback(String gameObj) {
        try {
            if (mDebug) Log.d(mTAG, "VK SetCallback: " + gameObj);
            if (staticVK == null) {
                if (mDebug) Log.w(mTAG, "Need Init VK First");
                return;
            }
            staticVK.setGameObjectName(gameObj);
        }
        catch(Throwable e) {
            if (mDebug) Log.e(mTAG, "VK SetCallback, error: " + e.toString());
        }
    }

    /**
     * After a successful login, the keys token, id, name, email and photoURL hold values; any
     * other key gives an empty string.
     */
    public static String GetValue(String key) {
        try {
            if (staticVK == null) {
                return "";
            }
            if (mDebug) Log.d(mTAG, "VK GetValue, key: " + key);
            return staticVK.getValue(key);
        }
        catch(Throwable e) {
            if (mDebug) Log.e(mTAG, "VK GetValue, error: " + e.toString());
        }

        return "";
    }

    /**
     * Returns false before Init so the host Activity can treat the result as unhandled.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        try {
            if (staticVK == null) {
                return false;
            }
            if (mDebug) Log.d(mTAG, "VK onActivityResult");
            result = staticVK.onActivityResult(requestCode, resultCode, data);
        }
        catch(Throwable e) {
            if (mDebug) Log.e(mTAG, "VK onActivityResult, error: " + e.toString());
        }

        return result;
    }

    /**
     * May send a login message at once or only after the SDK screen returns, depending on cached
     * state in SDKVK.
     */
    public static void Login() {
        try
        {
            if (mDebug) Log.d(mTAG, "VK Login");
            if (staticVK == null) {
                if (mDebug) Log.w(mTAG, "Need Init VK First");
                return;
            }

            staticVK.login();
        }
        catch (Throwable e) {
            if (mDebug) Log.e(mTAG, "VK Login, error: " + e.toString());
        }
    }

    public static void Logout() {
        try
        {
            if (mDebug) Log.d(mTAG, "VK Logout");
            if (staticVK == null) {
                if (mDebug) Log.w(mTAG, "Need Init VK First");
                return;
            }

            staticVK.logout();
        }
        catch (Throwable e) {
            if (mDebug) Log.e(mTAG, "VK Logout, error: " + e.toString());
        }
    }

    public static void Share(HashMap<String, String>dictionary) {
        try
        {
            if (mDebug) Log.d(mTAG, "VK Share");
            if (staticVK == null) {
                if (mDebug) Log.w(mTAG, "Need Init VK First");
                return;
            }

            staticVK.Share(dictionary);
        }
        catch (Throwable e) {
            if (mDebug) Log.e(mTAG, "VK Share, error: " + e.toString());
        }
    }

    /**
     * Without a held token, SDKVK sends the game no reply at all.
     */
    public static void GetFriendList() {
        try
        {
            if (mDebug) Log.d(mTAG, "VK GetFriendList");
            if (staticVK == null) {
                if (mDebug) Log.w(mTAG, "Need Init VK First");
                return;
            }

            staticVK.VKGetFriendList();
        }
        catch (Throwable e) {
            if (mDebug) Log.e(mTAG, "VK GetFriendList, error: " + e.toString());
        }
    }

    public static void SendMessage(HashMap<String, Object>dictionary) {
        try
        {
            if (mDebug) Log.d(mTAG, "VK SendMessage, parameters: " + dictionary.toString());
            if (staticVK == null) {
                if (mDebug) Log.w(mTAG, "Need Init VK First");
                return;
            }

            staticVK.SendMessage(dictionary);
        }
        catch (Throwable e) {
            if (mDebug) Log.e(mTAG, "VK SendMessage, error: " + e.toString());
        }
    }
}
