// Stand-in for the chat bot SDK's MQTT link (com.miraro.chatbot, not served), on the Eclipse Paho
// client. It connects to the broker it is given, listens on the client's topic, and publishes the
// chat commands to the publish topics added before; messages sent while the link is still opening
// are buffered by the client. Each server message is a JSON object whose "cmd" names the reply; it
// is handed to ABKCPMqtt.onResponse on the main thread. A failed or lost connection comes back
// through the client's callbacks and leaves ABKCPMqtt.connected false.
package com.miraro.chatbot.mqtt;

import android.os.Handler;
import android.os.Looper;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class ABKCPMqttHelper {
    /** -1 idle, 1 a connection asked for. */
    public static int mqttType = -1;

    private static final ABKCPMqttHelper instance = new ABKCPMqttHelper();
    private static final long STATUS_PERIOD_MS = 5000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> pubTopics = new HashSet<>();
    private MqttAsyncClient client;

    /** Keeps ABKCPMqtt.connected in step with the link while the task runs. */
    private final Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            ABKCPMqtt.connected = client != null && client.isConnected();
            main.postDelayed(this, STATUS_PERIOD_MS);
        }
    };

    public static ABKCPMqttHelper getInstance() {
        return instance;
    }

    public void startRunConnStatusTask() {
        main.removeCallbacks(statusTask);
        main.postDelayed(statusTask, STATUS_PERIOD_MS);
    }

    public void cancelRunConnStatusTask() {
        main.removeCallbacks(statusTask);
    }

    public synchronized void kcpMqttAddPubTopics(String topic) {
        pubTopics.add(topic);
    }

    public synchronized void kcpMqttConnection(String appId, final String subTopic, String ip, int port) throws MqttException {
        closeClient();
        final MqttAsyncClient link = new MqttAsyncClient("tcp://" + ip + ":" + port, appId + "-" + UUID.randomUUID(), new MemoryPersistence());
        DisconnectedBufferOptions buffer = new DisconnectedBufferOptions();
        buffer.setBufferEnabled(true);
        link.setBufferOpts(buffer);
        link.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                ABKCPMqtt.connected = false;
                Log.o().out1("Elva kcp connection lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                deliver(new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client = link;
        Log.o().out1("Elva kcp connecting to " + link.getServerURI());
        link.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                ABKCPMqtt.connected = true;
                Log.o().out1("Elva kcp connected, listening on " + subTopic);
                try {
                    link.subscribe(subTopic, 1);
                } catch (MqttException e) {
                    Log.o().out1("Elva kcp subscribe failed: " + e);
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable failure) {
                ABKCPMqtt.connected = false;
                Log.o().out1("Elva kcp connect failed: " + failure);
            }
        });
    }

    public synchronized void kcpMqttSendMsg(String topic, String json) {
        if (client == null || !pubTopics.contains(topic)) {
            Log.o().out1("Elva kcp not sent, no link or unknown topic: " + topic);
            return;
        }
        try {
            client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            Log.o().out1("Elva kcp send failed: " + e);
        }
    }

    /** Sends the logout command on the client's topic, then closes the link. */
    public synchronized void kcpMqttLogout(String topic, String clientTopic) {
        kcpMqttSendMsg(topic + "/logout", "{}");
        closeClient();
        Log.o().out1("Elva kcp logged out " + clientTopic);
    }

    private void closeClient() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect().waitForCompletion();
            }
            client.close(true);
        } catch (MqttException e) {
            Log.o().out1("Elva kcp close failed: " + e);
        }
        client = null;
    }

    private void deliver(String payload) {
        final Map<String, Object> response = new HashMap<>();
        try {
            JSONObject json = new JSONObject(payload);
            response.put("cmd", json.optString("cmd"));
            response.put("params", new ResponseData(json));
        } catch (org.json.JSONException e) {
            Log.o().out1("Elva kcp message not JSON: " + payload);
            return;
        }
        main.post(() -> ABKCPMqtt.getInstance().onResponse(response));
    }
}
