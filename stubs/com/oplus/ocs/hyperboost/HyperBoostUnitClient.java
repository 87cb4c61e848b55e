// Stand-in for the OPlus HyperBoost SDK (a device's own service): connects at once, keeps the
// game actions it is sent (each answers true once the client is registered) and sends the
// device's notices, such as temperatures, to the registered notifier.
package com.oplus.ocs.hyperboost;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

import java.util.ArrayList;
import java.util.List;

public class HyperBoostUnitClient {
    /** Error code of the connection; 0 connects. */
    public static int connectionError = 0;

    public final List<String> actions = new ArrayList<>();
    private boolean registered;
    private HyperBoostCallback notifier;

    public void addOnConnectionSucceedListener(final OnConnectionSucceedListener listener) {
        if (connectionError == 0) {
            new Handler(Looper.getMainLooper()).post(listener::onConnectionSucceed);
        }
    }

    public void addOnConnectionFailedListener(final OnConnectionFailedListener listener) {
        if (connectionError != 0) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConnectionFailed(new ConnectionResult(connectionError)));
        }
    }

    public void registerClient() {
        registered = true;
    }

    public void registerNotifier(HyperBoostCallback callback) {
        notifier = callback;
    }

    /** The device sends a notice (e.g. a temperature) to the registered notifier. */
    public static void deviceNotify(String message) {
        HyperBoostUnitClient client = HyperBoostUnit.getBelneBexClient(null);
        if (client.notifier != null) {
            client.notifier.onNotify(message);
        }
    }

    private boolean keep(String action) {
        actions.add(action);
        Log.d("HyperBoost", action + (registered ? "" : " (not registered)"));
        return registered;
    }

    public int getVersion() {
        return registered ? 1 : -1;
    }

    public boolean specificAction(String action) {
        return keep("specificAction " + action);
    }

    public boolean gameBootCompleted() {
        return keep("gameBootCompleted");
    }

    public boolean gameSceneStart() {
        return keep("gameSceneStart");
    }

    public boolean gameSceneEnd() {
        return keep("gameSceneEnd");
    }

    public boolean gameActionLoading(int time, int sceneType) {
        return keep("gameActionLoading " + time + " " + sceneType);
    }

    public boolean gameActionBurst(int time, int sceneType) {
        return keep("gameActionBurst " + time + " " + sceneType);
    }

    public boolean gameActionDdr(int tag, int cpuIndex) {
        return keep("gameActionDdr " + tag + " " + cpuIndex);
    }

    public boolean gameActionGpu(int tag, int gpuIndex) {
        return keep("gameActionGpu " + tag + " " + gpuIndex);
    }

    public boolean gameActionEnd() {
        return keep("gameActionEnd");
    }

    public boolean gameActionBind(int bindType, boolean tid) {
        return keep("gameActionBind " + bindType + " " + tid);
    }
}
