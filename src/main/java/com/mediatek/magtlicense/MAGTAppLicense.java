package com.mediatek.magtlicense;

/**
 * requestDeviceId returns the deviceId held by the shared DeviceIdSource; every other method
 * always returns an empty string.
 */
public class MAGTAppLicense {
    public static final DeviceIdSource deviceIdSource = new DeviceIdSource();

    public static String requestDeviceId() {
        return deviceIdSource.deviceId;
    }

    public String getJsonPackageNameList() {
        return "";
    }

    public String requestAppLicense(String jsonPackageNameList,  String jsonPublicKeys) {
        return "";
    }

    public String LoadPackageData(String packageName) {
        return "";
    }

    public String searchPackage(String packageName) {
        return "";
    }
}
