/*
 * Binds to a remote game service and keeps its SceneService handle in the public service field
 * while connected. bind picks the target package, sends a bind intent with a fixed action and
 * reports whether binding started, while the handle arrives later on the anonymous
 * ServiceConnection. On connect the binder is wrapped as a local SceneService or a
 * SceneServiceProxy and listener.onConnected is called, so the listener must be set before the
 * connection completes. On disconnect only service is cleared, and the listener is not told.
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

import ralvetia.ipc.SceneService;

public class GameServiceHelper {
    public Context context = null;
    public SceneService service = null;
    /**
     * Never assigned in this class, so callers set it before bind if they want onConnected.
     */
    public ConnectionListener listener = null;
    public Marker marker = null;
    public ServiceConnection connection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d("GameServiceHelper", "game service connect");
            GameServiceHelper gameServiceHelper = GameServiceHelper.this;
            int successCode = SceneService.SceneServiceStub.successCode;
            SceneService sceneService;
            // A null binder leaves service null, but the listener is still notified, so
            // onConnected cannot assume service is set.
            if (binder == null) {
                sceneService = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.samsung.android.game.tsdk.IRalveTiaService");
                // A same-process binder that already implements SceneService is used as is. Any
                // other binder is wrapped in a proxy that sends each call across processes.
                sceneService = localInterface != null && localInterface instanceof SceneService ? (SceneService) localInterface : new SceneService.SceneServiceStub.SceneServiceProxy(binder);
            }
            gameServiceHelper.service = sceneService;
            ConnectionListener connectionListener = GameServiceHelper.this.listener;
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName className) {
            Log.d("GameServiceHelper", "game service disconnect");
            // Callers must check service for null before each call, since this runs without
            // notifying the listener.
            GameServiceHelper.this.service = null;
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
        // Probes the first package. If it is not installed, or the context has no PackageManager,
        // the fallback package is used without checking that it exists.
        String targetPkgName = "com.samsung.android.game.gos";
        PackageManager packageManager = ctx.getPackageManager();
        if (packageManager != null) {
            try {
                // Called only for the NameNotFoundException it may throw, and the returned info is
                // discarded.
                packageManager.getPackageInfo(targetPkgName, 128);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("GameServiceHelper", "New package doesn't exist.");
                targetPkgName = "com.enhance.gameservice";
            }
        } else {
            targetPkgName = "com.enhance.gameservice";
        }
        Log.d("GameServiceHelper", "targetPkgName: " + targetPkgName);
        Intent intent = new Intent("com.samsung.android.game.tsdk.RalveTiaService");
        intent.setPackage(targetPkgName);
        Context context = this.context;
        if (context == null) {
            return false;
        }
        // True means the bind request was accepted, not that the service is connected, because
        // service is filled in only later by onServiceConnected.
        boolean bindService = context.bindService(intent, this.connection, 1);
        Log.i("GameServiceHelper", "bindService. ret: " + bindService);
        return bindService;
    }

    public interface ConnectionListener {
        void onConnected();
    }
}
