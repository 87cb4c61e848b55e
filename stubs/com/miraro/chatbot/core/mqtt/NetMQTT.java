// Stand-in for the chat bot SDK's connection request (com.miraro.chatbot, not served), which would
// ask the vendor's server for the MQTT broker. Here the setting chatbot.mqtt.broker ("host" or
// "host:port", a system property) names it, this machine (127.0.0.1) when unset, and the
// connection starts at once.
package com.miraro.chatbot.core.mqtt;

import com.miraro.chatbot.mqtt.ABKCPMqtt;

public class NetMQTT {
    private static final NetMQTT instance = new NetMQTT();

    public static NetMQTT getInstance() {
        return instance;
    }

    public void connect(boolean vipChat) {
        String broker = System.getProperty("chatbot.mqtt.broker", "127.0.0.1");
        int colon = broker.lastIndexOf(':');
        ABKCPMqtt.setKcpIp(colon < 0 ? broker : broker.substring(0, colon));
        if (colon >= 0) {
            ABKCPMqtt.setPort(Integer.parseInt(broker.substring(colon + 1)));
        }
        ABKCPMqtt.getInstance().startConnect(false);
    }
}
