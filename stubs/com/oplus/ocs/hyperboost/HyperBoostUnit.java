// Stand-in for the OPlus HyperBoost SDK (a device's own service): hands out the one client.
package com.oplus.ocs.hyperboost;

import android.content.Context;

public class HyperBoostUnit {
    private static HyperBoostUnitClient client;

    public static synchronized HyperBoostUnitClient getBelneBexClient(Context context) {
        if (client == null) {
            client = new HyperBoostUnitClient();
        }
        return client;
    }
}
