// Stand-in for vivo's vturbo SDK (a device's own service). Its use is gated by a permission code
// that vivo issues per app: only codes in `issuedCodes` pass (none are issued here, so the
// project's placeholder code is refused and vapt_init answers 0). Keeps the services started and
// threads registered, and sends the device's events to the registered callbacks.
package com.vivo.vturbo;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VturboManager {
    private static VturboManager instance;

    /** Permission codes vivo has issued for this app. */
    public static final Set<String> issuedCodes = new HashSet<>();

    public boolean permitted;
    public boolean initialized;
    public int monitorPeriod;
    public final Set<Integer> services = new HashSet<>();
    public final Set<Integer> threads = new HashSet<>();
    private final List<CallBack> callBacks = new ArrayList<>();

    public static synchronized VturboManager getInstance() {
        if (instance == null) {
            instance = new VturboManager();
        }
        return instance;
    }

    public boolean checkPermission(String code) {
        permitted = issuedCodes.contains(code);
        return permitted;
    }

    public boolean vapt_isSupported() {
        return true;
    }

    /** 1 once initialised, 0 without permission. */
    public int vapt_init() {
        initialized = permitted;
        return initialized ? 1 : 0;
    }

    public int vapt_start(int serviceType) {
        if (!initialized) {
            return -1;
        }
        services.add(serviceType);
        return 0;
    }

    public int vapt_stop(int serviceType) {
        return initialized && services.remove(serviceType) ? 0 : -1;
    }

    public int vapt_release() {
        if (!initialized) {
            return -1;
        }
        initialized = false;
        services.clear();
        threads.clear();
        return 0;
    }

    public int getApiVersion() {
        return 1;
    }

    public void vapt_cpuGpuBaseMonitorPeriod(int period) {
        monitorPeriod = period;
    }

    public int registerCriticalThreads(int count, int[] tids) {
        if (!initialized) {
            return -1;
        }
        for (int i = 0; i < Math.min(count, tids.length); i++) {
            threads.add(tids[i]);
        }
        return 0;
    }

    public int unRegisterCriticalThreads(int[] tids) {
        if (!initialized) {
            return -1;
        }
        for (int tid : tids) {
            threads.remove(tid);
        }
        return 0;
    }

    /** No shared memory is handed out by this stand-in. */
    public ParcelFileDescriptor vapt_getAshmem() {
        return null;
    }

    public String vapt_getAshmemConfig(int[] keys, boolean all) {
        return initialized ? "{\"services\":" + services.size() + "}" : "";
    }

    public void registerCallBack(CallBack callBack, int period) {
        callBacks.add(callBack);
    }

    /** The device sends an event (flag, "value") to the registered callbacks. */
    public static void deviceCallBack(int flag, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        for (CallBack callBack : new ArrayList<>(getInstance().callBacks)) {
            Log.d("VturboManager", "callback " + flag + " " + value);
            callBack.onCallBack(flag, bundle);
        }
    }
}
