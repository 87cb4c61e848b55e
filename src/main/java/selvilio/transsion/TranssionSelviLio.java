/*
 * Adapts the SDK interface to TmsClient: init registers the callback, builds the shared client
 * once and attaches a listener, and later calls forward their argument as a one-key JSON string
 * through uploadAppInfo. Every forwarding method and endGame depends on the supported flag and
 * returns without doing anything while it is false, and getVersion then returns an empty string.
 * Errors from the client are caught and printed rather than thrown, except in updateBespokeStatus.
 */
package selvilio.transsion;

import tms.client.TmsClient;
import tms.client.TmsListener;
import tms.client.status.StatusCallbacks;

import android.content.Context;
import android.util.Log;

import app.turbo.callback.SelviLioCallbackList;

import com.bytedance.frameworks.gpm.selvilio.SelviLioCallback;
import com.bytedance.frameworks.gpm.selvilio.ISelviLio;

import org.json.JSONObject;

public class TranssionSelviLio implements ISelviLio {

    public TmsClient controller = null;
    public StatusCallbacks listener = null;

    /**
     * Starts false, so calls made before something sets it are dropped, not queued for later.
     */
    public boolean supported = false;

    /**
     * The client's listener: on connection the client registers the adapter's status callback
     * and sets its support.
     */
    public static class TmsCallback implements TmsListener {
        /**
         * Back-reference to the adapter, passed as this from init.
         */
        public final TranssionSelviLio selviLio;

        public TmsCallback(TranssionSelviLio selviLio) {
            this.selviLio = selviLio;
        }
    }

    public void init(Context context, SelviLioCallback callBack) {
        SelviLioCallbackList.Holder.INSTANCE.register(callBack);
        listener = new StatusCallbacks.StatusCallback() {
        };
        TmsListener tmsListener = new TmsCallback(this);
        try {
            // lazily create the shared client instance
            if (TmsClient.instance == null) {
                synchronized (TmsClient.class) {
                    if (TmsClient.instance == null) {
                        TmsClient.instance = new TmsClient(context);
                    }
                }
            }
            (controller = TmsClient.instance).listener = tmsListener;
        } catch (Throwable e) {
            // Any Throwable while creating or wiring the client, errors included, reports failure
            // to the registered callbacks at once.
            SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
            Log.e("selvilio", "transsion init error");
            e.printStackTrace();
        }
    }

    @Override
    public String getVersion() {
        if (!supported) return "";
        return "1.1.3";
    }

    public boolean isSupported() {
        return supported;
    }

    /**
     * Only adds the callback; unlike init it creates no client and attaches no listener.
     */
    public void registerCallback(SelviLioCallback callback) {
        SelviLioCallbackList.Holder.INSTANCE.register(callback);
    }

    @Override
    public void startGame() {
        //  ignore
    }

    public void startScene(int sceneCode) {
        if (!supported) return;
        // Scene codes 2 through 6 become 1 through 5, 11 and 16 become 7, 12, 17 and 18 become 8,
        // 13 and 14 become 9 and 10, and any other code, such as 1, stays 0.
        int sceneType = 0;
        switch (sceneCode) {
            case 2:
                sceneType = 1;
                break;
            case 3:
                sceneType = 2;
                break;
            case 4:
                sceneType = 3;
                break;
            case 5:
                sceneType = 4;
                break;
            case 6:
                sceneType = 5;
                break;
            case 11:
            case 16:
                sceneType = 7;
                break;
            case 12:
            case 17:
            case 18:
                sceneType = 8;
                break;
            case 13:
                sceneType = 9;
                break;
            case 14:
                sceneType = 10;
                break;
        }
        JSONObject json = new JSONObject();
        try {
            // The value is put as a number, so scene 11 uploads the text {"4":7}.
            json.put("4", sceneType);
            controller.uploadAppInfo(json.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void endGame() {
        if (!supported) return;
        TmsClient client = controller;
        // unbind only while the service is bound
        if (client.service != null && client.registerState == 1) {
            // The fields are cleared before unbindService, so a second endGame sees a null service
            // and skips the unbind.
            client.service = null;
            client.registerState = 0;
            client.application.unbindService(client.connection);
        }
    }

    @Override
    public void setNumberOfPlayersOnScreen(int i) {
        if (!supported) return;
        JSONObject json = new JSONObject();
        try {
            json.put("11", i);
            controller.uploadAppInfo(json.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void setTargetFPS(int i) {
        if (!supported) return;
        JSONObject json = new JSONObject();
        try {
            json.put("7", i);
            controller.uploadAppInfo(json.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void setQualityLevel(int i) {
        if (!supported) return;
        // Quality 1, 2 and 3 map to 0, 1 and 2; any other value, such as 0, falls back to 1.
        int value = 1;
        switch (i) {
            case 1:
                value = 0;
                break;
            case 2:
                value = 1;
                break;
            case 3:
                value = 2;
                break;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("8", value);
            controller.uploadAppInfo(json.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void setResolutionLevel(int i) {
        if (!supported) return;
        JSONObject json = new JSONObject();
        try {
            json.put("9", i);
            controller.uploadAppInfo(json.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void setNetworkLatency(int i) {
        if (!supported) return;
        JSONObject json = new JSONObject();
        try {
            json.put("12", i);
            controller.uploadAppInfo(json.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void setCoreThreadID(int i) {
        if (!supported) return;
        JSONObject json = new JSONObject();
        try {
            json.put("51", i);
            controller.uploadAppInfo(json.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void setNonCoreThreadId(int i) {
        if (!supported) return;
        JSONObject json = new JSONObject();
        try {
            json.put("50", i);
            controller.uploadAppInfo(json.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void getSystemStatus() {
    }

    @Override
    public void updateBespokeStatus(String status) {
        if (!supported) return;
        // The status string is passed through unchanged, not wrapped in JSON, and with no try
        // block, so exceptions from uploadAppInfo reach the caller.
        controller.uploadAppInfo(status);
    }

}
