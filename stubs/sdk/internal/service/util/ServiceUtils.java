// Stand-in for the Xiaomi game SDK's service calls (a device's own service, Joyose): the same
// device as the game turbo stand-in (its properties and commands), plus queries and the thermal
// event registration; the device's thermal level goes to the registered listeners.
package sdk.internal.service.util;

import android.util.Log;

import core.game.turbo.GameTurboSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.game.api.EventManager;
import sdk.game.api.listener.EventListener;
import sdk.game.api.listener.ThermalChangedListener;

import turbo.service.ServiceBridge;

public class ServiceUtils {
    /** The device's answers to queries by number (e.g. 1002 device id). */
    public static final Map<Integer, String> answers = new HashMap<>();
    /** Whether the device lists this game as supported. */
    public static boolean gameSupported = true;
    private static EventManager registered;
    private static int registeredMask;

    public static boolean isServiceAvailable() {
        return ServiceBridge.isServiceAvailable();
    }

    public static boolean isGameSupported() {
        return gameSupported;
    }

    public static String getSystemProperty(String key, String def) {
        return GameTurboSdk.getProperty(key, def);
    }

    public static void sendCommand(int command, String data) {
        GameTurboSdk.sendCommand(command, data);
    }

    public static synchronized String query(int what, String data) {
        return answers.get(what);
    }

    /** Sets the device's answer to a query. */
    public static synchronized void setAnswer(int what, String answer) {
        answers.put(what, answer);
    }

    public static boolean registerEvents(int mask, EventManager manager) {
        if (!isServiceAvailable()) {
            return false;
        }
        registered = manager;
        registeredMask = mask;
        Log.d("ServiceUtils", "registerEvents mask " + mask);
        return true;
    }

    public static boolean unregisterEvents(EventManager manager) {
        registered = null;
        registeredMask = 0;
        return isServiceAvailable();
    }

    /** The device reports a thermal level to the listeners of event type 1. */
    public static void deviceThermalChanged(int level) {
        if (registered == null || (registeredMask & 1) == 0) {
            return;
        }
        List<EventListener> targets;
        synchronized (registered.lock) {
            ArrayList<EventListener> list = registered.listeners.get(1);
            targets = list == null ? new ArrayList<EventListener>() : new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            ((ThermalChangedListener) listener).onThermalChanged(level);
        }
    }
}
