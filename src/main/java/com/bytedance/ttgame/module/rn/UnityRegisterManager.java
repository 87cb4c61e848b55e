/*
 * Routes messages from the RN layer to Unity through static state. When a sub-process ICoreData
 * has been set, notifyUnityListener turns the message into JSON with action, message, messageType
 * and params keys and sends it through that object. Otherwise it logs begin and end events around
 * a call to the one registered listener, and logs an error event when no listener is registered.
 * produceMessage builds the messages that callers such as handleError pass in, and getRtcModule
 * pulls the rctModule query value out of a URL.
 */
package com.bytedance.ttgame.module.rn;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.core.ICoreData;
import com.bytedance.react.framework.core.RNLogUtil;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;
import com.bytedance.ttgame.module.rn.listener.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.listener.UnityMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @desc：与unity交互的实体
 */
public class UnityRegisterManager {
    /**
     * 错误回调
     */
    public static final String ERROR_MESSAGE = "error_message";
    public static final String ICON_CLICK_ACTION = "show_icon";


    /**
     * Null until setSubProcCoreData is called; while set, it takes priority over the listener, and
     * setting null again restores the listener path.
     */
    private static ICoreData subProcCoreData;

    /**
     * Holds a single listener; each non-null add replaces the previous one.
     */
    private static IUnityNotificationListener rnUnityNotificationListener;

    public static void setSubProcCoreData(ICoreData coreData) {
        subProcCoreData = coreData;
    }

    /**
     * 添加unity消息监听
     */
    public static void addOnUnityRegisterUpdateListener(IUnityNotificationListener testNotificationListener) {
        if (testNotificationListener == null) return;
        rnUnityNotificationListener = testNotificationListener;
    }


    /**
     * 具体通知unity工程的地方
     */
    public static void notifyUnityListener(UnityMessage message) {
        // Both must be non-null; a null message goes to the listener path, where logs use "" and
        // the listener receives null.
        if (subProcCoreData != null && message != null) {
            Log.d("gumiho", message.getMessage() + ", " + message.getAction());
            JSONObject json = new JSONObject();
            BaseModule.add(json, "action", message.getAction());
            BaseModule.add(json, "message", message.getMessage());
            BaseModule.add(json, "messageType", message.getMessageType());
            Map<String, Object> params = message.getParams();
            JSONObject paramsJson = null;
            if (params != null) {
                paramsJson = new JSONObject();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Values are handed to BaseModule.add as they are, one key per map entry.
                    BaseModule.add(paramsJson, entry.getKey().toString(), entry.getValue());
                }
            }
            // params is always present in the JSON, as an empty object when the message has no
            // params.
            BaseModule.add(json, "params", paramsJson == null ? new JSONObject() : paramsJson);
            try {
                subProcCoreData.sendMsgToUnity(json.toString());
            } catch (Throwable throwable) {
                Log.d("gumiho", "sendMsgToUnity fail: " + throwable.getMessage());
            }
            // This return skips the listener path even when the send failed.
            return;
        }

        RNLogUtil.reportLog("rn_send_to_unity", "begin", message == null ? "" : "action:" + message.getAction() + "&" + "params:" + message.getParams());
        if (rnUnityNotificationListener != null) {
            rnUnityNotificationListener.OnUnityRegisterUpdateListener(message);
        } else {
            RNLogUtil.reportLog("rn_send_to_unity", "error", message == null ? "" : "action:" + message.getAction() + "&" + "params:" + message.getParams() + "&" + "error:not have listener");
        }
        RNLogUtil.reportLog("rn_send_to_unity", "end", message == null ? "" : "action:" + message.getAction() + "&" + "params:" + message.getParams());
    }

    public static UnityMessage produceMessage(String actionUnity, Map params) {
        // The two-argument form uses "" as the message text.
        return produceMessage(actionUnity, params, "");
    }

    public static UnityMessage produceMessage(String actionUnity, Map params, String info) {
        UnityMessage unityMessage = new UnityMessage();
        unityMessage.setAction(actionUnity);
        unityMessage.setParams(params);
        unityMessage.setMessage(info);
        return unityMessage;
    }


    /**
     * 获取rctModule
     *
     * @param url like activity://main?rn?rctModule=event
     * @return event
     */
    public static String getRtcModule(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String rctUrl = "";

        //url: rctModule=event?confinfo=xxxx
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:a" are skipped, because getQueryParameterNames throws on
        // them.
        if (uri.isHierarchical()) {
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            for (String key : queryParameterNames) {
                if (!TextUtils.isEmpty(key)) {
                    if ("rctModule".equals(key)) {
                        String rctModuleValue = uri.getQueryParameter(key);
                        if (rctModuleValue != null) {
                            rctUrl = rctModuleValue;
                            break;
                        }
                    }
                }
            }
        }
        return rctUrl;
    }
}
