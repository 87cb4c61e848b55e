/*
 * Binds to the player service, creating it on demand, and relays the connection events to a single
 * Callback. On connection the raw IBinder becomes an IPlayerService that is handed to the
 * callback; a lost connection clears the bound flag and is reported as onDisconnected. disconnect
 * unbinds and forgets the connection.
 */
package com.privotix.mlsdk.videoplayer.player.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.privotix.mlsdk.videoplayer.player.multiprocess.service.PlayerProcessService;

/**
 * Binds to {@link PlayerProcessService} and forwards connection events to the caller.
 *
 */
public class ServiceConnector {

    private static final String TAG = "GMVPReplica.SVC";

    public interface Callback {
        void onConnected(IPlayerService service);
        /** Called when the remote process dies unexpectedly (subprocess crashed). */
        void onDisconnected();
    }

    private final Callback       mCallback;
    private       Context        mBoundContext;
    private       ServiceConnection mConnection;
    /**
     * True from onServiceConnected until a disconnect; connect returns early while it is set.
     */
    private       boolean        mBound = false;

    public ServiceConnector(Callback callback) {
        mCallback = callback;
    }

    /**
     * Start binding to the player service.
     *
     * @param context Application context (or any long-lived context).
     */
    public void connect(Context context) {
        if (mBound) return;
        // Keeps the application context, so the binding is not tied to an activity context passed
        // in.
        mBoundContext = context.getApplicationContext();
        mConnection   = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mBound = true;
                IPlayerService service = IPlayerService.Stub.asInterface(binder);
                mCallback.onConnected(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.w(TAG, "onServiceDisconnected — subprocess may have crashed");
                mBound = false;
                mCallback.onDisconnected();
            }
        };

        Intent intent = new Intent(mBoundContext, PlayerProcessService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; BIND_IMPORTANT raises the
        // service process's priority toward that of the client.
        mBoundContext.bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    /**
     * Unbind from the service.
     */
    public void disconnect() {
        if (mConnection != null && mBoundContext != null) {
            try {
                // Exceptions from unbindService, such as IllegalArgumentException for a connection
                // that is not registered, are logged rather than thrown.
                mBoundContext.unbindService(mConnection);
            } catch (Exception e) {
                Log.w(TAG, "unbindService failed", e);
            }
        }
        mBound      = false;
        // With the connection cleared, a second disconnect skips the unbind.
        mConnection = null;
    }
}
