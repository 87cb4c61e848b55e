package com.bytedance.ttgame.module.crash;

/** Told the device and install ids once both are known. */
public interface OnDeviceConfigReadyListener {
    void onUpdate(String deviceId, String installId);
}
