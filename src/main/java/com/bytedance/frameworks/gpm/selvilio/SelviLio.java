package com.bytedance.frameworks.gpm.selvilio;

import selvilio.vendor.device.adapter.impl.vivo.VivoSelviLio;
import selvilio.vendor.device.adapter.impl.oppo.OppoSelviLio;
import selvilio.vendor.device.adapter.impl.xiaomi.XiaomiSelviLio;

import android.content.Context;
import android.os.Build;

public class SelviLio {

    public static VivoSelviLio vivoInstance;

    public static SelviLioInstance defaultInstance;

    public static OppoSelviLio oppoInstance;

    public static XiaomiSelviLio xiaomiInstance;

    /**
     * Keeps one lazily created instance per brand, built under the class lock. Once an instance
     * exists, a later call's Context is not used.
     */
    public static synchronized SelviLioInstance getInstance(Context context) {
        // Spaces are stripped and case is folded, so "Xiao Mi" and "VIVO" both match. Any other
        // brand gets the default instance, which does nothing.
        String manufacturer = Build.BRAND.replace(" ", "").toLowerCase();
        switch (manufacturer) {
            case "vivo": {
                if (vivoInstance == null) {
                    vivoInstance = new VivoSelviLio(context);
                }
                return vivoInstance;
            }
            case "xiaomi": {
                if (xiaomiInstance == null) {
                    xiaomiInstance = new XiaomiSelviLio(context);
                }
                return xiaomiInstance;
            }
            case "oppo": {
                if (oppoInstance == null) {
                    oppoInstance = new OppoSelviLio(context);
                }
                return oppoInstance;
            }
            default: {
                if (defaultInstance == null) {
                    defaultInstance = new SelviLioInstance(context);
                }
                return defaultInstance;
            }
        }
    }
}
