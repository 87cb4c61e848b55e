// Stand-in for the chat bot SDK's MQTT helpers (com.miraro.chatbot, not served). The login
// parameters are the controller's app, user and device with the phone's language; the local
// welcome text flags are kept; pushed chat lines would be shown in the chat screens, which are not
// rebuilt, so they are logged.
package com.miraro.chatbot.utils;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.data.ElvaData;

import java.util.HashMap;
import java.util.Map;

public class ABMqttUtil {
    private static boolean useLocalWelcomeText;

    public static Map<String, Object> getLoginCommand(boolean vipChat) {
        ElvaServiceController controller = ElvaServiceController.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", controller.getManufacturerInfo().getAppId());
        params.put("userId", controller.getUserInfo().getUserId());
        params.put("deviceId", controller.getDeviceInfo().getDeviceId());
        params.put("language", ElvaData.getInstance().getUserLanguage());
        params.put("vipChat", vipChat);
        return params;
    }

    public static void setUseLocalWelcomeText(boolean use) {
        useLocalWelcomeText = use;
    }

    /** A first connection shows the local welcome text; a reconnection keeps the chat as it is. */
    public static void setLocalWelcomeText(boolean vipChat, boolean isReconnect) {
        useLocalWelcomeText = !isReconnect;
    }

    public static void responsePushOverflagChat(ChatMainActivity activity, ChatMainFragment fragment, ResponseData data) {
        Log.o().out1("Elva pushOverflagChat " + data);
    }

    public static void responsePushFormChat(ChatMainActivity activity, ChatMainFragment fragment, ResponseData data) {
        Log.o().out1("Elva pushFormChat " + data);
    }

    public static void responsePushChat(ChatMainActivity activity, ChatMainFragment fragment, ResponseData data) {
        Log.o().out1("Elva pushChat " + data);
    }
}
