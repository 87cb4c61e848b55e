package com.privotix.mlsdk.videoplayer.core.bridge;

import android.app.Activity;
import android.util.Log;

import com.privotix.mlsdk.videoplayer.player.multiprocess.IPlayerService;
import com.privotix.mlsdk.videoplayer.player.multiprocess.ServiceConnector;

/**
 * Static-method entry points for native code.
 */
public class NativeStaticCaller {

    private static final String TAG = "GMVPReplica.NSC";

    /** Held so the binding stays alive; cleared on disconnect. */
    private static volatile ServiceConnector sPreConnector;

    private NativeStaticCaller() {}

    /**
     * Pre-connect to the player sub-process. Idempotent — a further
     * invocation while connected is a no-op.
     */
    public static void preConnectSubProcess(Activity activity) {
        // Lock-free fast path on the volatile field once a connector exists.
        if (sPreConnector != null) return;

        synchronized (NativeStaticCaller.class) {
            // Checked again under the lock so two concurrent first calls cannot bind twice.
            if (sPreConnector != null) return;
            ServiceConnector connector = new ServiceConnector(
                    new ServiceConnector.Callback() {
                        @Override
                        public void onConnected(IPlayerService service) {
                            // Establishing the binding is all that is needed.
                        }

                        @Override
                        public void onDisconnected() {
                            Log.w(TAG, "preConnectSubProcess: :player service disconnected");
                            // Clearing the field lets the next call reconnect.
                            sPreConnector = null;
                        }
                    });
            // The activity is used only to reach its application context.
            connector.connect(activity.getApplicationContext());
            sPreConnector = connector;
        }
    }
}
