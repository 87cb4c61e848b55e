/*
 * Bridges a Unity game and the web view service. Init parses a JSON string into an InitConfig and
 * initialises WebViewService with it. showWebViewWithCallback parses another JSON string and opens
 * a page. That page's exit and error events return to Unity through UnitySendMessage, found by
 * reflection. Init stores the sandbox flag and the receiving game object's name in statics, so it
 * must run first for callbacks to reach Unity and for sandbox logging to happen. Parse and service
 * exceptions are printed and swallowed.
 */
package com.weltara.sdk.gsdk.webview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.module.webview.api.IExitWebViewCallback;
import com.bytedance.ttgame.module.webview.api.IWebViewErrorCodeCallback;
import com.bytedance.ttgame.module.webview.api.WebViewService;
import com.bytedance.ttgame.module.webview.api.common.GSDKError;
import com.bytedance.ttgame.module.webview.api.common.IWebViewLogger;
import com.bytedance.ttgame.module.webview.api.common.InitConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SDKWebView {
    static private final String TAG = "SDKWebView";
    /**
     * Name of the Unity object that receives callbacks. While it is null or empty, sendMessage
     * drops every message.
     */
    static private String gameObject;
    /**
     * Switches on debug mode, parameter and URL logging, and a logger that forwards to Logcat.
     */
    static private boolean sandbox = false;

    static public void Init(Application application, String params) {
        // Null or empty params leave every setting, including the statics, unchanged.
        if(TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Missing keys read as false or "". The statics are assigned before any later step
            // that could throw, so they keep these new values even when init itself fails.
            sandbox = jsonObject.optBoolean("sandbox");
            gameObject = jsonObject.optString("gameObject");
            String aid = jsonObject.optString("appId");
            String whitelist = jsonObject.optString("whitelist");
            boolean enableBackPress = jsonObject.optBoolean("enableWebInterceptBackPress");
            boolean isDetachedProcess = jsonObject.optBoolean("isDetachedProcess", false);

            if(sandbox) {
                Log.d(TAG, "Init, parameters: " + params);
            }

            List<String> whitelists = new ArrayList<>();
            if(!TextUtils.isEmpty(whitelist)) {
                // Split on commas with no trimming: "a.com, b.com" gives "a.com" and " b.com", and
                // "a,,b" keeps an empty middle entry.
                String[] split = whitelist.split(",");
                for(String url : split) {
                    whitelists.add(url);
                }
            }

            InitConfig.Builder builder = new InitConfig.Builder()
                    .isDetachedProcess(isDetachedProcess)
                    .isDebug(sandbox)
                    .setAid(aid)
                    .enableWebInterceptBackPress(enableBackPress)
                    .setWhiteList(whitelists);

            if(sandbox) {
                // No logger is set outside sandbox mode.
                builder.setWebViewLogger(new IWebViewLogger() {
                    @Override
                    public void v(String tag, String msg) {
                        Log.v(tag, msg);
                    }

                    @Override
                    public void d(String tag, String msg) {
                        Log.d(tag, msg);
                    }

                    @Override
                    public void i(String tag, String msg) {
                        Log.i(tag, msg);
                    }

                    @Override
                    public void w(String tag, String msg) {
                        Log.w(tag, msg);
                    }

                    @Override
                    public void e(String tag, String msg) {
                        Log.e(tag, msg);
                    }
                });
            }

            InitConfig config = builder.build();

            WebViewService.Companion.getInstance().init(application, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public void showWebViewWithCallback(Activity activity, String params) {
        if(TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String title = jsonObject.optString("title");
            String url = jsonObject.optString("url");
            String from_source = jsonObject.optString("from_source");

            // Orientation defaults to 0 when the key is missing.
            int orientation = jsonObject.optInt("orientation", 0);
            Bundle params2 = new Bundle();
            if(!TextUtils.isEmpty(from_source)) {
                params2.putString("from_source", from_source);
            }
            params2.putInt("orientation", orientation);

            // Checked after the bundle is built. An empty URL means nothing opens and neither
            // callback ever fires.
            if(TextUtils.isEmpty(url)) {
                return;
            }

            if(sandbox) {
                Log.d(TAG, "showWebViewWithCallback, url: " + url);
            }

            WebViewService.Companion.getInstance().showWebViewWithCallback(activity, title, url, params2,
                    new IExitWebViewCallback() {
                        @Override
                        public void onExit() {
                            // Exit carries an empty message, which sendMessage accepts because it
                            // rejects only null.
                            sendMessage(gameObject, "OnWebViewExit", "");
                        }
                    },
                    new IWebViewErrorCodeCallback() {
                        @Override
                        public void onErrorResponse(GSDKError gsdkError) {
                            // The error reaches Unity as its toString text.
                            sendMessage(gameObject, "OnWebViewError", gsdkError.toString());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages are silently dropped when the object name or method name is empty, or the message
     * is null.
     */
    private static void sendMessage(String gameObject, String methodName, String message) {
        if(TextUtils.isEmpty(gameObject)) {
            return;
        }

        if(TextUtils.isEmpty(methodName)) {
            return;
        }

        if(message == null) {
            return;
        }

        try {
            // Looked up by reflection, so this class loads without Unity classes present. A
            // missing class or method is caught and logged only in sandbox mode.
            Class classType = Class.forName("com.unity3d.player.UnityPlayer");
            Method action = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver argument passed to invoke is ignored.
            action.invoke(classType, gameObject, methodName, message);
        } catch (Throwable throwable) {
            if(sandbox) {
                Log.e(TAG, "sendMessage, Throwable: " +   throwable.toString());
            }
        }
    }
}
