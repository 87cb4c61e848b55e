/*
 * Connects an app to a server service installed by a system app and reports whether acceleration
 * is available. The constructor posts one message to the handler. With a validated network it
 * first runs a web check in the background, and the answer posts the bind message; without one it
 * binds at once. When the connection arrives, the service is stored, the listener's owner
 * registers and queries support, and the result goes to the shared callback list. A disconnect
 * resets the stored service and the registration state.
 */
package tms.client;

import app.turbo.callback.SelviLioCallbackList;
import selvilio.transsion.TranssionSelviLio;
import app.tms.sdk.client.aidl.ITmsCallback;
import app.tms.sdk.client.aidl.ITmsServer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public final class TmsClient {
    static final String TAG = "Tran_TMSManager";
    public Application application;
    /**
     * When this is true at the moment the service connects, it is cleared and the app start is
     * reported to the server then.
     */
    public boolean appStartNotified = false;
    public TmsServiceConnection connection;
    public Handler handler;
    public static volatile TmsClient instance = null;
    public ITmsServer service = null;
    public TmsListener listener = null;
    /**
     * This is 1 once registration has succeeded against an available server, and 0 otherwise. It
     * is reset to 0 on disconnect.
     */
    public int registerState = 0;

    public TmsClient(Context context) {
        this.connection = new TmsServiceConnection();
        this.application = (Application) context.getApplicationContext();
        // The constructor must run on a thread with a Looper, because the handler uses the
        // no-argument constructor and binds to the current thread's Looper.
        initHandler();
        if (isNetworkAvailable(context)) {
            // Message 1 may lead to message 2 later through the web check. Message 2 sent here
            // carries no object, so the bind passes checkGuid as the text null.
            this.handler.sendEmptyMessage(1);
        } else {
            this.handler.sendEmptyMessage(2);
        }
    }

    public static String getAuthCode(TmsClient client) {
        Bundle bundle;
        String authCode = null;
        try {
            PackageManager packageManager = client.application.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(client.application.getPackageName(), 128);
            bundle = applicationInfo.metaData;
            if (bundle != null) {
                // toString covers meta-data values that are not strings, so a numeric value
                // becomes its decimal text. Missing meta-data, a missing key or an unknown package
                // all give null.
                Object obj = bundle.get("com.transsion.tms.sdk.AUTH_CODE");
                if (obj != null) {
                    authCode = obj.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return authCode;
    }

    public static boolean bindTmsService(TmsClient client, String authCode, Object checkGuid) {
        Log.d(TAG, "bindService: " + checkGuid);
        // A null or empty auth code fails before any lookup, and the handler then reports failure
        // to the callback list.
        if (TextUtils.isEmpty(authCode)) {
            Log.e(TAG, "App authority value is null!!!");
            return false;
        }
        Intent intent = new Intent("com.transsion.tms.sdk.TMS_SERVER");
        ComponentName component = client.resolveServiceComponent(intent);
        if (component == null) {
            return false;
        }
        // The auth code and package are added both as single extras and inside the bundle.
        // putExtras merges the bundle, so the shared keys end with the same values. Setting the
        // component makes the intent explicit.
        Intent explicitIntent = new Intent(intent);
        explicitIntent.putExtra("com.transsion.tms.sdk.AUTH_CODE", authCode);
        explicitIntent.putExtra("package", client.application.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("com.transsion.tms.sdk.AUTH_CODE", authCode);
        bundle.putString("package", client.application.getPackageName());
        bundle.putString("checkGuid", String.valueOf(checkGuid));
        explicitIntent.putExtras(bundle);
        explicitIntent.setComponent(component);
        try {
            // Any exception thrown by bindService becomes false, the same result as a refused
            // bind.
            boolean bindServiceResult = client.application.bindService(explicitIntent, client.connection, 1);
            return bindServiceResult;
        } catch (Exception ex) {
            Log.e(TAG, "Filed to bind service: " + component);
            return false;
        }
    }

    public static boolean setAppStartNotified(TmsClient client, boolean isNotified) {
        client.appStartNotified = isNotified;
        return isNotified;
    }

    public final void initHandler() {
        this.handler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                Log.d(TmsClient.TAG, "handleMessage: " + msg);
                switch (Integer.valueOf(msg.what).intValue()) {
                    case 1:
                        // Only check the guid when a TMS server is installed
                        Log.d(TmsClient.TAG, "sendRequstWithOkHTTP: ");
                        if (TmsClient.this.resolveServiceComponent(new Intent("com.transsion.tms.sdk.TMS_SERVER")) != null) {
                            // The blocking HTTP call runs on a new thread, and its result comes
                            // back here as message 2.
                            new Thread(new CheckGuidTask(TmsClient.this)).start();
                        }
                        return;
                    case 2:
                        if (!TmsClient.bindTmsService(TmsClient.this, TmsClient.getAuthCode(TmsClient.this), msg.obj)) {
                            SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
                            Log.d("selvilio", "transsion tms bind failed");
                        }
                        return;
                    default:
                        return;
                }
            }
        };
    }

    public static boolean isNetworkAvailable(Context context) {
        Log.d(TAG, "isNetworkAvailable: ");
        Context appContext = context.getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        // Below API 23 this always returns false, so those devices skip the web check and bind at
        // once. A network counts only if it is validated, and with no active network the
        // capabilities are null.
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return true;
            }
        }
        return false;
    }

    public final ComponentName resolveServiceComponent(Intent intent) {
        ComponentName serviceComponent = null;
        int flag = Build.VERSION.SDK_INT >= 24 ? 1048576 : 0;
        PackageManager packageManager = this.application.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, flag);
        if (resolveInfoList != null) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                // Only services from apps with the system flag qualify. The first such match wins,
                // and other matches, including those from non-system apps, are skipped.
                if (resolveInfo.serviceInfo != null && resolveInfo.serviceInfo.applicationInfo != null
                        && (resolveInfo.serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    serviceComponent = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                    break;
                }
            }
        }
        if (serviceComponent == null) {
            Log.e(TAG, "Not found TMS Server!!!");
        }
        return serviceComponent;
    }

    public boolean registerClient(ITmsCallback callback) {
        // A second call while registered returns false, even though the client is registered.
        if (this.registerState == 1) {
            Log.d(TAG, "Client has registered !!");
            return false;
        }
        try {
            ITmsServer iTmsServer = this.service;
            if (iTmsServer != null) {
                boolean isRegister = iTmsServer.isAvailable();
                if (isRegister) {
                    Log.d(TAG, "registerClient");
                    boolean result = true;
                    Log.d(TAG, "Client register success !!");
                    // The state becomes 1 as soon as the server reports it is available, before
                    // register runs, so it stays 1 even if register returns false or throws. With
                    // a null callback the result is true and register is not called.
                    this.registerState = 1;
                    if (callback != null) {
                        result = this.service.register(callback);
                    }
                    return result;
                }
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // This is also reached when the service is not connected or isAvailable throws.
        return false;
    }

    public void uploadAppInfo(final String appInfo) {
        // Calls made before registration or after a disconnect are dropped without error.
        if (this.registerState == 1 && this.service != null) {
            try {
                Log.d(TAG, "uploadAppInfo：" + appInfo);
                this.service.uploadInfo(appInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public class TmsServiceConnection implements ServiceConnection {
        public TmsServiceConnection() {
        }

        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Use the local server object if present, otherwise a remote proxy
            ITmsServer server;
            if (iBinder == null) {
                server = null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface("com.transsion.tms.sdk.aidl.ITMSServer");
                server = localInterface instanceof ITmsServer ? (ITmsServer) localInterface : new ITmsServer.Stub.Proxy(iBinder);
            }
            TmsClient.this.service = server;
            if (TmsClient.this.service != null) {
                Log.d(TmsClient.TAG, "service connect success !!");
                TmsListener tmsListener = TmsClient.this.listener;
                if (tmsListener != null) {
                    // The listener must be the owner's TmsCallback, because any other TmsListener
                    // fails this cast. Registration and the support query go through the owner's
                    // controller, which need not be this client.
                    TranssionSelviLio.TmsCallback callback = (TranssionSelviLio.TmsCallback) tmsListener;
                    TranssionSelviLio selviLio = callback.selviLio;
                    boolean registered = selviLio.controller.registerClient(selviLio.listener);
                    TmsClient client = callback.selviLio.controller;
                    boolean accelerateSupported;
                    if (client.registerState == 1 && client.service != null) {
                        try {
                            Log.d(TmsClient.TAG, "isSupportAccelerate");
                            accelerateSupported = client.service.isSupportAccelerate();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            accelerateSupported = false;
                        }
                    } else {
                        accelerateSupported = false;
                    }
                    // Support needs both steps to succeed. For example, a successful registration
                    // with isSupportAccelerate throwing gives false.
                    callback.selviLio.supported = registered && accelerateSupported;
                    SelviLioCallbackList.Holder.INSTANCE.onSuccess(callback.selviLio.supported);
                    if (!registered) {
                        Log.d("selvilio", "transsion tms register callback failed");
                    }
                }
                if (TmsClient.this.appStartNotified) {
                    Log.d(TmsClient.TAG, "app start completed notified before service connected.");
                    try {
                        // The flag is cleared before the call, so a failing notifyAppStarted is
                        // not retried on a later connection.
                        TmsClient.setAppStartNotified(TmsClient.this, false);
                        TmsClient.this.service.notifyAppStarted();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TmsClient.TAG, "onServiceDisconnected");
            // Clearing both fields lets the next connection register again instead of hitting the
            // already-registered check.
            TmsClient.this.service = null;
            TmsClient.this.registerState = 0;
            if (TmsClient.this.listener != null) {
                // Failure is reported only when a listener is set, which matches the connect path,
                // where support is reported only when there is a listener.
                SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
                Log.d("selvilio", "transsion tms connect failed");
            }
        }
    }
}
