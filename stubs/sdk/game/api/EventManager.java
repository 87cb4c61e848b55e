// Stand-in for the Xiaomi game SDK (a device's own service): the listeners per event type and
// the event mask registered with the service.
package sdk.game.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sdk.game.api.listener.EventListener;
import sdk.game.api.listener.ThermalChangedListener;
import sdk.internal.service.util.ServiceUtils;

public class EventManager {
    /** Event type 1 is the thermal level. */
    public static final Map<Integer, Class<?>> eventTypes = new HashMap<>();

    static {
        eventTypes.put(1, ThermalChangedListener.class);
    }

    private static EventManager instance;

    public final Object lock = new Object();
    public final Map<Integer, ArrayList<EventListener>> listeners = new HashMap<>();
    public int eventMask = 0;
    public boolean available = ServiceUtils.isServiceAvailable();

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }
}
