// Stand-in for the OPlus HyperBoost SDK (a device's own service): the device's notices.
package com.oplus.ocs.hyperboost;

public interface HyperBoostCallback {
    void onNotify(String message);
}
