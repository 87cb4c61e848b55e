package com.bytedance.frameworks.gpm.selvilio;

/**
 * Reports frequency and temperature changes, each as a string.
 */
public interface SelviLioCallback {
    String LowLimit = "LowLimit";

    String HighLimit = "HighLimit";

    String Normal = "Normal";

    void notifyFrequency(String frequency);

    void notifyTemperature(String temperature);
}
