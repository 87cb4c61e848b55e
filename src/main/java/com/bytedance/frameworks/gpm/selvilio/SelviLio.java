/*
 * Chooses a device-specific performance adapter by phone brand and keeps one lazily created
 * instance per brand family in public static fields. getInstance reads Build.BRAND, takes the
 * matching branch, creates that branch's adapter the first time it is reached and returns the
 * cached one afterwards, so every caller in the process shares it. Honor and Huawei share one
 * adapter, as do Tecno, Infinix and Itel; brands that match no case fall back to SelviLioInstance.
 */
package com.bytedance.frameworks.gpm.selvilio;

import app.selvilio.oppo.OppoSelviLio;
import app.selvilio.samsung.SamsungSelviLio;
import app.selvilio.thermal.ThermalSelviLio;
import app.turbo.impl.SelviLioImpl;
import selvilio.socket.SocketSelviLio;
import selvilio.transsion.TranssionSelviLio;

import android.content.Context;
import android.os.Build;

public class SelviLio {

    /** The version that the Honor adapter checks the game service against. */
    public static String SelviLioVersion = "1.0.0";

    /**
     * Each cache field starts null and is filled only by getInstance; because the fields are
     * public and mutable, a value assigned from outside is what getInstance returns from then on.
     */
    public static SocketSelviLio vivoInstance;

    public static SelviLioInstance defaultInstance;

    public static OppoSelviLio oppoInstance;

    public static ThermalSelviLio xiaomiInstance;

    public static SamsungSelviLio samsungInstance;

    public static SelviLioImpl honorInstance;

    public static TranssionSelviLio transsionInstance;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * adapters. The context is used only by the default branch, and only when that instance is
     * first created; contexts passed on later calls are ignored.
     */
    public static synchronized ISelviLio getInstance(Context context) {
        // Spaces are stripped and case is folded, so "Xiao Mi" and "VIVO" both match. Any other
        // brand gets the default instance, which does nothing. The adapter still needs
        // init(context, callback) before it works.
        String manufacturer = Build.BRAND.replace(" ", "").toLowerCase();
        switch (manufacturer) {
            case "vivo": {
                if (vivoInstance == null) {
                    vivoInstance = new SocketSelviLio();
                }
                return vivoInstance;
            }
            case "xiaomi": {
                if (xiaomiInstance == null) {
                    xiaomiInstance = new ThermalSelviLio();
                }
                return xiaomiInstance;
            }
            case "oppo": {
                if (oppoInstance == null) {
                    oppoInstance = new OppoSelviLio();
                }
                return oppoInstance;
            }
            case "samsung": {
                if (samsungInstance == null) {
                    samsungInstance = new SamsungSelviLio();
                }
                return samsungInstance;
            }
            case "honor":
            case "huawei": {
                if (honorInstance == null) {
                    honorInstance = new SelviLioImpl();
                }
                return honorInstance;
            }
            case "tecno":
            case "infinix":
            case "itel": {
                if (transsionInstance == null) {
                    transsionInstance = new TranssionSelviLio();
                }
                return transsionInstance;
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
