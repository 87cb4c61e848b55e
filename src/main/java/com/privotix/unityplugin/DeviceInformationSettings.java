package com.privotix.unityplugin;

import com.privotix.unityplugin.device.DeviceUtil;
import com.privotix.unityplugin.device.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the device ids in reports are masked, and the masking itself: each id is replaced by
 * its MD5, delivered to the listener under the mask_id_* keys that DeviceInformation publishes.
 */
public class DeviceInformationSettings {
    public interface MaskCompleteListener {
        void onComplete(Map<String, String> map);
    }

    private static MaskCompleteListener sListener;

    /** No setting in this build asks for masking, so the reports carry the ids as they are. */
    public static boolean shouldMask() {
        return false;
    }

    public static void setMaskCompleteListener(MaskCompleteListener listener) {
        sListener = listener;
    }

    public static void mask() {
        Map<String, String> masked = new HashMap<>();
        masked.put("mask_id_device_uniqueid", Util.md5(DeviceUtil.getDeviceUniqueID()));
        masked.put("mask_id_android_id", Util.md5(DeviceUtil.getAndroidID()));
        masked.put("mask_id_advertising_id", Util.md5(DeviceUtil.getAdvertisingID()));
        masked.put("mask_id_appset_id", Util.md5(DeviceUtil.getAppSetID()));
        masked.put("mask_id_drm_id", Util.md5(DeviceUtil.getDRMID()));
        masked.put("mask_id_mac_address", Util.md5(DeviceUtil.getMacAddress()));
        MaskCompleteListener listener = sListener;
        if (listener != null) {
            listener.onComplete(masked);
        }
    }
}
