// Stand-in for the maker's device registration (not served): the listeners told when the device
// and install ids change.
package com.ss.android.deviceregister;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceRegisterManager {
    private static final List<OnDeviceConfigUpdateListener> sListeners = new CopyOnWriteArrayList<>();

    public interface OnDeviceConfigUpdateListener {
        void onDeviceRegistrationInfoChanged(String deviceId, String installId);

        void onRemoteConfigUpdate(boolean success, boolean fromLocal);

        void onDidLoadLocally(boolean success);
    }

    public static void addOnDeviceConfigUpdateListener(OnDeviceConfigUpdateListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void notifyChanged(String deviceId, String installId) {
        for (OnDeviceConfigUpdateListener listener : sListeners) {
            listener.onDeviceRegistrationInfoChanged(deviceId, installId);
        }
    }
}
