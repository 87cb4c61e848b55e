package com.mobile.legends.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * What the phone around the app does, for start.sh calls: e.g.
 * 'com.mobile.legends.host.Phone.location network 31.23 121.47' turns on a location provider,
 * grants the location permission and gives the provider a fix.
 */
public class Phone {
    /** 'com.mobile.legends.host.Phone.account NAME' adds a Google account to the phone. */
    public static void account(String name) {
        PlayServices.addAccount(name);
    }

    public static void location(String provider, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(provider, true);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * The app's process has this pid, as a phone's process has one (Robolectric's is 0): the live
     * player's windows act only while their render process is alive.
     */
    public static void pid(int pid) {
        org.robolectric.shadows.ShadowProcess.setPid(pid);
        for (android.app.ActivityManager.RunningAppProcessInfo process : RuntimeEnvironment.getApplication()
                .getSystemService(android.app.ActivityManager.class).getRunningAppProcesses()) {
            process.pid = pid;
        }
    }

    /** The user has granted the app a runtime permission, e.g. android.permission.RECORD_AUDIO. */
    public static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * Another app on the phone binds a service of this app, as the game space binds the resource
     * services: 'com.mobile.legends.host.Phone.bind com.privotix.unityplugin.res.ResPreDownloadService'
     * returns the binder it is handed (then '@last.method ...' calls it as that app would).
     */
    public static IBinder bind(String service) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setClassName(app.getPackageName(), service), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    /**
     * The user allows screen capture in the system's prompt: the prompt's result, holding the
     * system's media projection token (a valid projection that takes any virtual display).
     */
    public static Intent screenCaptureAllowed() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : method.getName().equals("applyVirtualDisplayFlags") ? args[0]
                            : type == boolean.class ? Boolean.TRUE
                            : type == int.class ? 0 : null;
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * The script of a page the app shows calls the page's JavaScript interface, as Robolectric's
     * WebViews run no script: 'com.mobile.legends.host.Phone.script LiveBridge onChangePageType 1'
     * (the argument as the method takes it: a number, true/false or text).
     */
    public static Object script(String bridge, String method, String argument) throws Exception {
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class));
        for (android.view.View window : windows.getViews()) {
            for (android.webkit.WebView page : pages(window, new java.util.ArrayList<>())) {
                Object target = shadowOf(page).getJavascriptInterface(bridge);
                for (java.lang.reflect.Method call : target == null ? new java.lang.reflect.Method[0] : target.getClass().getMethods()) {
                    if (call.getName().equals(method) && call.getParameterCount() == 1) {
                        Class<?> type = call.getParameterTypes()[0];
                        return call.invoke(target, type == int.class ? Integer.valueOf(argument)
                                : type == boolean.class ? Boolean.valueOf(argument) : argument);
                    }
                }
            }
        }
        throw new IllegalStateException("no page shows the interface " + bridge + " with " + method);
    }

    private static java.util.List<android.webkit.WebView> pages(android.view.View view, java.util.List<android.webkit.WebView> found) {
        if (view instanceof android.webkit.WebView) {
            found.add((android.webkit.WebView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                pages(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
