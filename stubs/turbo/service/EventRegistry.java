// Stand-in for the Xiaomi game turbo SDK (a device's own service): the listeners registered per
// event type and the event mask the service was told.
package turbo.service;

import core.game.turbo.callback.StatusCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import turbo.service.listener.EventListener;

public class EventRegistry {
    /** Event type 1 is the thermal status. */
    public static final Map<Integer, Class<?>> eventTypes = new HashMap<>();

    static {
        eventTypes.put(1, StatusCallback.class);
    }

    public final Object lock = new Object();
    public final Map<Integer, ArrayList<EventListener>> listeners = new HashMap<>();
    public int eventMask = 0;
    public boolean registered = ServiceBridge.isServiceAvailable();
}
