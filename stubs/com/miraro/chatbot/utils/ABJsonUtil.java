// Stand-in for the chat bot SDK's JSON helper (com.miraro.chatbot, not served): a command's
// parameters as the JSON text sent to the server.
package com.miraro.chatbot.utils;

import java.util.Map;

import org.json.JSONObject;

public class ABJsonUtil {
    public static String getGameInfoJson(Map<String, Object> param) {
        return new JSONObject(param).toString();
    }
}
