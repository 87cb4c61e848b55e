/*
 * Adapts the SDK interface to a local socket service: each setter turns its argument into a
 * one-key JSON object and queues it on the worker's handler thread, which writes it to the socket.
 * init must run first, since it queues the connect step and sets connected, and sendKeyValue drops
 * every message while connected is false. Support means only that some message has come back from
 * the socket.
 */
package selvilio.socket;

import android.content.Context;
import android.os.Message;

import app.turbo.callback.SelviLioCallbackList;

import com.bytedance.frameworks.gpm.selvilio.SelviLioCallback;
import com.bytedance.frameworks.gpm.selvilio.ISelviLio;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SocketSelviLio implements ISelviLio {

    public final SocketWorker worker = new SocketWorker();

    @Override
    public void startGame() {
        sendKeyValue("2", "0");
    }

    @Override
    public void endGame() {
        try {
            worker.client.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared after the close so later sendKeyValue calls drop their messages instead of
        // queuing writes to the closed socket.
        worker.connected = false;
    }


    @Override
    public void setNumberOfPlayersOnScreen(int playNum) {
        sendKeyValue("7", String.valueOf(playNum));
    }

    @Override
    public void setTargetFPS(int fps) {
        sendKeyValue("11", String.valueOf(fps));
    }

    @Override
    public void setQualityLevel(int quality) {
        // Maps quality 1 to "2" and 2 to "1"; every other value, such as 0 or 3, stays "0".
        String value = "0";
        switch (quality) {
            case 1:
                value = "2";
                break;
            case 2:
                value = "1";
                break;
        }
        sendKeyValue("12", value);
    }

    @Override
    public void setResolutionLevel(int resolution) {
        String value = "0";
        switch (resolution) {
            case 1:
                value = "2";
                break;
            case 2:
                value = "1";
                break;
        }
        sendKeyValue("12", value);
    }

    @Override
    public void setNetworkLatency(int latency) {
        sendKeyValue("8", String.valueOf(latency));
    }

    @Override
    public void startScene(int sceneType) {
        // Scene codes 2 through 6 shift down by one, 11 and 16 give "7", 12, 17 and 18 give "8",
        // 13 gives "21", 14 gives "20", and unlisted codes such as 1 send "0".
        String value = "0";
        switch (sceneType) {
            case 2:
                value = "1";
                break;
            case 3:
                value = "2";
                break;
            case 4:
                value = "3";
                break;
            case 5:
                value = "4";
                break;
            case 6:
                value = "5";
                break;
            case 11:
            case 16:
                value = "7";
                break;
            case 12:
            case 17:
            case 18:
                value = "8";
                break;
            case 13:
                value = "21";
                break;
            case 14:
                value = "20";
                break;
        }
        sendKeyValue("2", value);
    }

    @Override
    public void setCoreThreadID(int id) {
        sendKeyValue("14", String.valueOf(id));
    }

    @Override
    public void setNonCoreThreadId(int id) {

    }

    @Override
    public void getSystemStatus() {
        sendKeyValue("10", "1");
        sendKeyValue("10", "2");
    }

    public final void sendKeyValue(String key, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            // The JSON is built even when disconnected but only queued while connected;
            // SocketWorker's handler treats what 1 as a write of msg.obj.
            if (worker.connected) {
                Message msg = worker.handler.obtainMessage(1, json);
                worker.handler.sendMessage(msg);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public String getVersion() {
        return "0.00";
    }

    @Override
    public void init(Context context, SelviLioCallback callBack) {
        // The handler runs messages in order on one thread, so the two status requests queued
        // below are written only after the connect attempts end; connected turns true here, before
        // the socket is actually connected.
        if (!worker.connected) {
            worker.handler.sendEmptyMessage(0);
            worker.connected = true;
        }
        SelviLioCallbackList.Holder.INSTANCE.register(callBack);
        StatusListener listener = new StatusListener();
        // Setting a listener is what lets SocketClient parse incoming messages.
        worker.client.listener = listener;

        sendKeyValue("10", "1");
        sendKeyValue("10", "2");

        // After one second, reports whether any message arrived by then and cancels the timer so
        // its thread ends; a later reply still sets receiving for isSupported but is not reported
        // here.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    SelviLioCallbackList.Holder.INSTANCE.onSuccess(worker.client.receiving);
                } finally {
                    timer.cancel();
                }
            }
        }, 1000L);
    }

    @Override
    public boolean isSupported() {
        return worker.client.receiving;
    }

    @Override
    public void registerCallback(SelviLioCallback callback) {
        SelviLioCallbackList.Holder.INSTANCE.register(callback);
        StatusListener listener = new StatusListener();
        worker.client.listener = listener;
    }

    @Override
    public void updateBespokeStatus(String uploadData) {

    }

}
