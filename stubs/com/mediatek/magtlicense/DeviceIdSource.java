// Stand-in for MediaTek's MAGT licence service (a device's own service): the device id it hands
// out; a device without the licence service has none (null).
package com.mediatek.magtlicense;

public class DeviceIdSource {
    public String deviceId;
}
