package org.qiyi.video.svg;

import android.content.Context;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Andromeda IPC service registry (an outside library no registry serves).
 * It keeps the services registered in this process, keyed by their interface class, and hands
 * their binders back; lookups across processes are not made.
 */
public final class Andromeda {

    private static final Map<String, IBinder> SERVICES = new ConcurrentHashMap<>();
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
    }

    public static Andromeda with(Context context) {
        if (appContext == null) {
            init(context);
        }
        return new Andromeda();
    }

    public IBinder getRemoteService(Class<?> serviceClass) {
        return SERVICES.get(serviceClass.getName());
    }
}
