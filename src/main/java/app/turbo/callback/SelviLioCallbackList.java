/*
 * Fans each callback event out to every registered listener, through one shared instance reachable
 * via Holder. Registration and snapshotting lock the list. Listeners are called on a copied array
 * outside the lock, so a listener can register another one without blocking, and a listener added
 * during an event is first called on the next event.
 */
package app.turbo.callback;

import com.bytedance.frameworks.gpm.selvilio.SelviLioCallback;

import java.util.ArrayList;

public class SelviLioCallbackList implements SelviLioCallback {

    /**
     * The shared instance is created when Holder is first initialized.
     */
    public static class Holder {
        public static final SelviLioCallbackList INSTANCE = new SelviLioCallbackList();

    }

    /**
     * The list also serves as its own lock. Duplicates are kept, so a callback registered twice is
     * called twice per event.
     */
    public final ArrayList<SelviLioCallback> callbacks = new ArrayList<>();

    public void register(SelviLioCallback callback) {
        synchronized (callbacks) {
            // A null callback is ignored, so the loops never meet a null entry.
            if (callback != null) {
                callbacks.add(callback);
            }
        }
    }


    @Override
    public void notifyFrequency(int currentFrequency) {
        // A null snapshot means no listeners, and the event is dropped.
        Object[] snapshot = this.snapshot();
        if (snapshot != null) {
            Object[] items = snapshot;
            int count = snapshot.length;

            for (int i = 0; i < count; ++i) {
                Object listener = items[i];
                ((SelviLioCallback) listener).notifyFrequency(currentFrequency);
            }
        }
    }

    @Override
    public void notifyTemperature(String temperature) {
        Object[] snapshot = this.snapshot();
        if (snapshot != null) {
            Object[] items = snapshot;
            int count = snapshot.length;

            for (int i = 0; i < count; ++i) {
                Object listener = items[i];
                ((SelviLioCallback) listener).notifyTemperature(temperature);
            }
        }
    }

    @Override
    public void onSuccess(boolean isSupported) {
        Object[] snapshot = this.snapshot();
        if (snapshot != null) {
            Object[] items = snapshot;
            int count = snapshot.length;

            for (int i = 0; i < count; ++i) {
                Object listener = items[i];
                ((SelviLioCallback) listener).onSuccess(isSupported);
            }
        }
    }

    public final Object[] snapshot() {
        synchronized (callbacks) {
            // Returns null rather than an empty array when nothing is registered, which is why
            // callers check for null.
            return callbacks.size() > 0 ? callbacks.toArray() : null;
        }
    }
}
