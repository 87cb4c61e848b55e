package com.weltara.sdk.gsdk.base;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

public final class UnityBridge {
    private static final String TAG = "UnityBridge";
    
    /**
     * The map goes through toJson, so a null map sends the literal string "null".
     */
    public static void sendMessage(String gameObject, String methodName, HashMap<String, Object> parametersMap) {
        String jsonParameters = toJson(parametersMap);
        sendMessage(gameObject, methodName, jsonParameters);
    }

    public static void sendMessage(String gameObject, String methodName, String jsonParameters) {
        // Logs every message with its full parameters, whatever the debug setting.
        Log.d(TAG, "sendMessage: " + gameObject + "  " + methodName + "   " + jsonParameters);
        UnityPlayer.UnitySendMessage(gameObject, methodName, jsonParameters);
    }
    
    /** The activity the Unity player runs in. */
    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static String toJson(HashMap<String, Object> parametersMap) {
        // "null" is a valid JSON literal. It is returned for a null map and kept if serialization
        // throws.
        String result = "null";
        if (parametersMap != null) {
            try {
                JSONObject jsonObject = new JSONObject(parametersMap);
                result = jsonObject.toString();
            } catch (Throwable e) {
                Log.e(TAG, "toJson, Throwable: " + e.toString());
            }
            // Android's JSONObject.toString returns null on failure; normalize that to "null" too.
            if (result == null) {
                result = "null";
            }
        }
        return result;
    }
}
