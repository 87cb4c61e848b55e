// Stand-in for the chat bot SDK's MQTT topics (com.miraro.chatbot, not served): the client
// publishes under "<appId>/client/<id>" and listens on "<appId>/server/<id>".
package com.miraro.chatbot.core.mqtt;

public class TopicInfo {
    private final String id;
    private final String appId;

    public TopicInfo(String id, String appId) {
        this.id = id;
        this.appId = appId;
    }

    public String getClientNormalTopic() {
        return appId + "/client/" + id;
    }

    public String getClientSubTopic() {
        return appId + "/server/" + id;
    }
}
