/*
 * Turns each text message read from the local socket into callback notifications: it marks the
 * client as receiving, and when a listener is set, parses the text as JSON, forwarding key "1" as
 * a temperature string and mapping key "2" to a frequency level. The same socket is written by
 * SocketWorker's handler thread and read by SocketReader's thread.
 */
package selvilio.socket;

import android.net.LocalSocket;
import android.util.Log;

import app.turbo.callback.SelviLioCallbackList;

import org.json.JSONObject;

public class SocketClient {

    public final LocalSocket socket = new LocalSocket();

    /**
     * Set by the first message received, whether or not it parses. SocketSelviLio reports this
     * flag as support.
     */
    public boolean receiving = false;

    /**
     * Only null versus non-null matters here: while null, messages still set receiving but are
     * never parsed or forwarded.
     */
    public StatusListener listener;

    public final void dispatchMessage(String message) {
        receiving = true;
        if (listener != null) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.has("1")) {
                    String kernelTemp = jsonObject.getString("1");
                    SelviLioCallbackList.Holder.INSTANCE.notifyTemperature(kernelTemp);
                }
                if (jsonObject.has("2")) {
                    String powerMode = jsonObject.getString("2");
                    // Both "2" and "3" become level 2; any other value, such as "4", sends no
                    // notification.
                    switch (powerMode) {
                        case "2":
                        case "3":
                            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(2);
                            break;
                        case "0":
                            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(0);
                            break;
                        case "1":
                            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(1);
                            break;
                    }
                }
            } catch (Exception ignore) {
                Log.d("selvilio", "vivo handle accept message error: " + message);
            }
        }
        Log.d("selvilio", "handle accept message:" + message);
    }

}
