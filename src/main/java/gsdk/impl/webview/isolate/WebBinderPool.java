/*
 * Process-wide singleton that binds to MainProAidlService and hands out per-purpose binders by id
 * through the remote WebViewBinderPool. Construction calls connect, which binds and then blocks
 * the calling thread on a latch until onServiceConnected stores the pool proxy and counts the
 * latch down. For that reason getInstance must not run on the main thread, which delivers that
 * connection callback. If the service binder dies, the death recipient drops the proxy and
 * reconnects; BinderPoolStub is the service side and creates a new stub object for each query of
 * ids 1 to 3.
 */
package gsdk.impl.webview.isolate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bytedance.ttgame.module.webview.aidl.service.mainproaidl.MainProAidlService;

import java.util.concurrent.CountDownLatch;

/**
 * connection pool，manage ipc communication
 */
public class WebBinderPool {

    private static final String TAG = "gsdk_webview_service";

    /**
     * Binder ids shared by getBinder callers and BinderPoolStub.queryBinder; both sides must agree
     * on these values.
     */
    public static final int AIDL_BINDER_ID = 1 ;

    public static final int EXIT_BINDER_ID = 2 ;


    public static final int CLOSE_BINDER_ID = 3 ;

    private static volatile WebBinderPool instance;
    private Context appContext;
    private WebViewBinderPool binderPool;
    /**
     * The latch is recreated on each connect, so every bind waits for its own onServiceConnected.
     */
    private CountDownLatch connectedLatch;

    /**
     * DeathRecipient when binder is died
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Unlinking and nulling first makes getBinder log and return null during reconnection;
            // connect then blocks the thread delivering the death notice until the new connection
            // arrives.
            binderPool.asBinder().unlinkToDeath(deathRecipient, 0);
            binderPool = null;
            connect();
        }
    };

    /**
     * service connection
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderPool = WebViewBinderPool.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnected");
            try {
                // linkToDeath throws if the remote process is already gone; that is logged, and
                // the latch still counts down, so connect does not wait forever on this path.
                binderPool.asBinder().linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            connectedLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect is only logged; recovery relies on the death recipient reconnecting.
            Log.w(TAG, "onServiceDisconnected: " + name.toString());
        }
    };

    private WebBinderPool(Context context) {
        appContext = context.getApplicationContext();
        connect();
    }

    public static WebBinderPool getInstance(Context context) {
        if (instance == null) {
            synchronized (WebBinderPool.class) {
                if (instance == null) {
                    instance = new WebBinderPool(context);
                }
            }
        }
        return instance;
    }

    /**
     * get Binder
     * 1.webAIDLService
     * 2.exit aidlService
     * 3.close aidlService
     */
    public IBinder getBinder(int binderId) {
        IBinder iBinder = null;
        // Copying the field to a local means a concurrent binderDied that sets it to null between
        // the check and the query cannot cause a NullPointerException.
        WebViewBinderPool pool = binderPool;
        if (pool != null) {
            try {
                iBinder = pool.queryBinder(binderId);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.e(TAG, "WebBinderPool is null");
        }
        return iBinder;
    }

    /**
     * connect service and wait until it is connected
     */
    private synchronized void connect() {
        connectedLatch = new CountDownLatch(1);
        Intent service = new Intent(appContext, MainProAidlService.class);
        appContext.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        try {
            // An interrupt ends the wait early, so binderPool may still be null afterwards, and
            // getBinder then returns null.
            connectedLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * binder pool stub that hands out the service binders
     */
    public static class BinderPoolStub extends WebViewBinderPool.Stub {
        private Context context;

        public BinderPoolStub(Context ctx) {
            context = ctx;
        }

        @Override
        public IBinder queryBinder(int binderId) {
            // Unknown ids return null, which asInterface on the client turns into a null proxy.
            IBinder iBinder = null;
            switch (binderId) {
                case AIDL_BINDER_ID:
                    iBinder = new WebAidlStub(context);
                    break;
                case EXIT_BINDER_ID:
                    iBinder = new ExitCallbackStub(context);
                    break;
                case CLOSE_BINDER_ID:
                    iBinder = new CloseCallbackStub(context);
                    break;
                default:
                    break;
            }
            return iBinder;
        }
    }
}
