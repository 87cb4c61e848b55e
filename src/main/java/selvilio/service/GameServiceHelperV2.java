/*
 * Binds to the game service, choosing between two packages, and publishes a RalveTiaService handle
 * in the public service field. The handle is set in onServiceConnected and cleared in
 * onServiceDisconnected. The bind return value only says the request was accepted, and callers
 * learn of the connection through listener.onConnected, which must be set first. The marker field
 * is read by GameServiceHelper2Callback's transaction handling to find where the overheat state is
 * kept, so it must be set before the service sends reports.
 */
package selvilio.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import app.selvilio.samsung.SamsungSelviLio;

import selvilio.aidl.RalveTiaService;

/**
 * Same flow as GameServiceHelper, but it binds through its own intent action and talks to
 * RalveTiaService.
 */
public class GameServiceHelperV2 {
    public Context context = null;
    public RalveTiaService service = null;
    public ConnectionListener listener = null;
    /**
     * If this is null when an overheat report arrives, ToTgpaCallbackStub.onTransact throws before
     * parsing the JSON.
     */
    public Marker marker = null;
    public ServiceConnection connection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d("GameServiceHelper2", "game service connect");
            GameServiceHelperV2 gameServiceHelper = GameServiceHelperV2.this;
            int successCode = RalveTiaService.RalveTiaServiceStub.successCode;
            RalveTiaService ralveTiaService;
            // A null binder leaves service null, yet onConnected still fires, so listeners must
            // check service themselves.
            if (binder == null) {
                ralveTiaService = null;
            } else {
                // Must equal RalveTiaServiceStub's descriptor. Otherwise an in-process binder is
                // not found and the proxy is used instead.
                IInterface localInterface = binder.queryLocalInterface("com.samsung.android.game.tencentsdk.IRalveTiaService");
                // A local RalveTiaService is used directly. Otherwise the binder is wrapped in
                // RalveTiaServiceProxy, whose calls go through transact.
                ralveTiaService = localInterface != null && localInterface instanceof RalveTiaService ? (RalveTiaService) localInterface : new RalveTiaService.RalveTiaServiceStub.RalveTiaServiceProxy(binder);
            }
            gameServiceHelper.service = ralveTiaService;
            ConnectionListener connectionListener = GameServiceHelperV2.this.listener;
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName className) {
            Log.d("GameServiceHelper2", "game service disconnect");
            // The listener is not told of the disconnect. A caller still holding an old proxy can
            // get RemoteException when the remote process has died.
            GameServiceHelperV2.this.service = null;
        }
    };

    /**
     * Ties the registered callback to the adapter whose overheat state it keeps.
     */
    public static class Marker {
        public final SamsungSelviLio helper;

        public Marker(SamsungSelviLio helper) {
            this.helper = helper;
        }
    }

    public boolean bind(Context ctx) {
        this.context = ctx;
        // Tries the first package and falls back to the second when it is missing or no
        // PackageManager is available. The fallback itself is not checked.
        String targetPkgName = "com.samsung.android.game.gos";
        PackageManager packageManager = ctx.getPackageManager();
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo(targetPkgName, 128);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("GameServiceHelper2", "New package doesn't exist.");
                targetPkgName = "com.enhance.gameservice";
            }
        } else {
            targetPkgName = "com.enhance.gameservice";
        }
        Log.d("GameServiceHelper2", "targetPkgName: " + targetPkgName);
        // Uses a different action from GameServiceHelper's, while the package choice above is the
        // same.
        Intent intent = new Intent("com.samsung.android.game.tencentsdk.RalveTiaService");
        intent.setPackage(targetPkgName);
        Context context = this.context;
        if (context == null) {
            return false;
        }
        // Returns whether the bind request was accepted. The connected handle only arrives later
        // through the connection callback.
        boolean bindService = context.bindService(intent, this.connection, 1);
        Log.i("GameServiceHelper2", "bindService. ret: " + bindService);
        return bindService;
    }

    public interface ConnectionListener {
        void onConnected();
    }
}
