// Stand-in for the Honor scheduling kit (a device's own service): registers the app and keeps the
// thread priorities it is asked for.
package app.scheduling;

import android.os.Process;

import java.util.HashMap;
import java.util.Map;

public class SchedulingClient {
    private static int nextId = 1;

    public int registerId = -1;
    public SchedulingState state;
    public SchedulingCallback callback;
    public final Map<Integer, String> priorities = new HashMap<>();

    public interface SchedulingCallback {
    }

    /** Returns 0 once registered, -1 when already registered. */
    public int register(SchedulingCallback callback) {
        if (registerId != -1) {
            return -1;
        }
        this.callback = callback;
        registerId = nextId++;
        state = new SchedulingState();
        state.appId = Process.myPid();
        return 0;
    }

    /** Returns 0, or -1 before register. */
    public int setThreadPriority(int tid, int type, int level) {
        if (registerId == -1) {
            return -1;
        }
        priorities.put(tid, type + "/" + level);
        return 0;
    }
}
