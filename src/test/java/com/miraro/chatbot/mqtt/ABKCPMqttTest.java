package com.miraro.chatbot.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miraro.chatbot.controller.ElvaServiceController;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ABKCPMqttTest {

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void disconnect() {
        ABKCPMqtt.getInstance().disconnect();
        System.clearProperty("chatbot.mqtt.broker");
    }

    /** The chat connects to the broker the setting names, sends its login there, and a logout from the server closes the link with a logout. */
    @Test
    public void loginGoesToTheBrokerAndServerLogoutCloses() throws Exception {
        int port = freePort();
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("websocket_port", "disabled");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(props));
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + port, "server", new MemoryPersistence());
        try {
            List<String> seen = new CopyOnWriteArrayList<>();
            server.connect();
            server.subscribe("#", (topic, message) -> {
                if (topic.startsWith("/client/")) {
                    seen.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
                }
            });
            System.setProperty("chatbot.mqtt.broker", "127.0.0.1:" + port);
            String deviceId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();

            ABKCPMqtt.getInstance().init();
            ABKCPMqtt.getInstance().connect(false);
            await(() -> ABKCPMqtt.connected);
            ABKCPMqtt.getInstance().sendLoginCommand();
            await(() -> !seen.isEmpty());
            String[] login = seen.get(0).split(" ", 2);
            assertEquals("/client/" + deviceId + "/login", login[0]);
            assertEquals(deviceId, new JSONObject(login[1]).getString("deviceId"));

            server.publish("/server/" + deviceId, "{\"cmd\":\"logout\"}".getBytes(StandardCharsets.UTF_8), 1, false);
            await(() -> seen.size() == 2);
            assertEquals("/client/" + deviceId + "/logout {}", seen.get(1));
            assertFalse(ABKCPMqtt.connected);
            assertEquals("disconnect", ABKCPMqtt.getInstance().getE_type());
        } finally {
            server.disconnect();
            broker.stopServer();
        }
    }

    /** With no broker at the address, the failure comes back through the client's callback and the chat stays disconnected. */
    @Test
    public void noBrokerLeavesTheChatDisconnected() throws Exception {
        System.setProperty("chatbot.mqtt.broker", "127.0.0.1:" + freePort());

        ABKCPMqtt.getInstance().connect(false);

        await(() -> ShadowLog.getLogsForTag("Elva").stream().anyMatch(item -> item.msg.startsWith("Elva kcp connect failed")));
        assertFalse(ABKCPMqtt.connected);
    }
}
