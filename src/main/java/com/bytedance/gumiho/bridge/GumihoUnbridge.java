/*
 * Entry points for messages coming from the Unity side. Each raw string is handed to
 * GBridgeManager on the "tunnel_unity" tunnel, either as fire-and-forget or as a synchronous call
 * that returns a reply.
 */
package com.bytedance.gumiho.bridge;

import android.util.Log;

import com.bytedance.ttgame.framework.gbridge.GBridgeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GBridge的反向接口类
 */
public class GumihoUnbridge {
    public static void handleMsgFromUnity(String msg) {
        try {
           // Parsing here only feeds the debug log. A parse failure is printed, and the original
           // message is still forwarded unchanged.
           JSONObject parms = new JSONObject(msg);
           Log.d("GumihoUnbridge", "handleMsgFromUnity "+parms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GBridgeManager.handleMsgFromEngine("tunnel_unity", msg);
    }

    public static String handleMsgFromUnitySync(String msg) {
        Log.d("GumihoUnbridge", "handleMsgFromUnitySync "+msg);
        return GBridgeManager.handleMsgFromEngineSync("tunnel_unity", msg);
    }
}
