// Stand-in for the vendors' game service bridge (a device's own service): hands out the OPlus
// boost unit, keeps the Xiaomi event registration and the hints it is sent, and lets the device
// report a thermal status to the registered listeners.
package turbo.service;

import android.content.Context;
import android.util.Log;

import belnebex.BelneBexUnit;

import core.game.turbo.callback.StatusCallback;

import java.util.ArrayList;
import java.util.List;

import turbo.service.listener.EventListener;

public class ServiceBridge {
    /** Whether the device runs the game service; a device without it sets false. */
    public static boolean available = true;
    public static BelneBexUnit unit;
    public static EventRegistry registry;
    public static int registeredMask;
    public static final List<String> hints = new ArrayList<>();

    public static synchronized BelneBexUnit getBelneBexUnit(Context context) {
        if (unit == null) {
            unit = new BelneBexUnit();
        }
        return unit;
    }

    public static boolean isServiceAvailable() {
        return available;
    }

    public static boolean registerEvents(int mask, EventRegistry events) {
        if (!available) {
            return false;
        }
        registry = events;
        registeredMask = mask;
        Log.d("ServiceBridge", "registerEvents mask " + mask);
        return true;
    }

    public static boolean unregisterEvents(EventRegistry events) {
        registry = null;
        registeredMask = 0;
        return available;
    }

    public static void sendHint(int type, String value) {
        hints.add(type + "=" + value);
        Log.d("ServiceBridge", "hint " + type + "=" + value);
    }

    /** The device reports a thermal status to the listeners of event type 1. */
    public static void deviceReportStatus(int status) {
        if (registry == null || (registeredMask & 1) == 0) {
            return;
        }
        List<EventListener> targets;
        synchronized (registry.lock) {
            ArrayList<EventListener> list = registry.listeners.get(1);
            targets = list == null ? new ArrayList<EventListener>() : new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            ((StatusCallback) listener).onStatus(status);
        }
    }
}
