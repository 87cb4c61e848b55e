// Stand-in for the customer-service SDK's MQTT settings (not served). The SDK's MQTT client is not
// rebuilt and never connects, so it holds no player-level topic: the topic stays empty.
package net.garrimex.core.net.mqtt.config;

public class MqttConfig {
    private static final MqttConfig instance = new MqttConfig();

    public static MqttConfig getInstance() {
        return instance;
    }

    public String getPlayerLevelTopic() {
        return "";
    }
}
