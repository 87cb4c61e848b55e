package com.bytedance.ttgame.module.rn.listener;

import java.util.Map;

/**
 * A message from the RN side to Unity: an action, its text, a type and params.
 */
public class UnityMessage {
    private String action;
    private String message;
    private String messageType;
    private Map<String, Object> params;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
