package org.qiyi.video.svg;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Andromeda IPC service registry (an outside library no registry serves).
 * It keeps the services registered in this process, keyed by their interface class, and hands
 * their binders back. Across processes it goes through its dispatcher, a provider in the app's
 * main process (DispatcherProvider): other processes publish their services there and look up
 * there what their own process lacks.
 */
public final class Andromeda {

    static final Map<String, IBinder> SERVICES = new ConcurrentHashMap<>();
    private static volatile Context appContext;

    private Andromeda() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void registerRemoteService(Class<?> serviceClass, IBinder binder) {
        SERVICES.put(serviceClass.getName(), binder);
        if (appContext != null && !appContext.getPackageName().equals(Application.getProcessName())) {
            Bundle extras = new Bundle();
            extras.putBinder(DispatcherProvider.BINDER, binder);
            dispatcher(DispatcherProvider.REGISTER, serviceClass.getName(), extras);
        }
    }

    public static Andromeda with(Context context) {
        if (appContext == null) {
            init(context);
        }
        return new Andromeda();
    }

    public IBinder getRemoteService(Class<?> serviceClass) {
        IBinder binder = SERVICES.get(serviceClass.getName());
        if (binder == null) {
            Bundle found = dispatcher(DispatcherProvider.GET, serviceClass.getName(), null);
            binder = found != null ? found.getBinder(DispatcherProvider.BINDER) : null;
        }
        return binder;
    }

    /** Null when the dispatcher cannot be reached. */
    private static Bundle dispatcher(String method, String service, Bundle extras) {
        try {
            return appContext.getContentResolver().call(
                    Uri.parse("content://" + appContext.getPackageName() + DispatcherProvider.AUTHORITY_SUFFIX),
                    method, service, extras);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
