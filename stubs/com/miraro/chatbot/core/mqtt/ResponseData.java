// Stand-in for the chat bot SDK's server reply (com.miraro.chatbot, not served): the reply's JSON.
package com.miraro.chatbot.core.mqtt;

import org.json.JSONObject;

public class ResponseData {
    private final JSONObject data;

    public ResponseData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
