package com.bytedance.frameworks.gpm.selvilio;

/**
 * Reports frequency levels (0 normal, 1 low limit, 2 high limit), temperatures and whether the
 * adapter is supported.
 */
public interface SelviLioCallback {
    String LowLimit = "LowLimit";

    String HighLimit = "HighLimit";

    String Normal = "Normal";

    void notifyFrequency(int frequency);

    void notifyTemperature(String temperature);

    void onSuccess(boolean isSupported);
}
