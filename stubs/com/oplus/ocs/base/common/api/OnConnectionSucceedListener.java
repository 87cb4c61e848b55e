// Stand-in for the OPlus OCS SDK (a device's own service).
package com.oplus.ocs.base.common.api;

public interface OnConnectionSucceedListener {
    void onConnectionSucceed();
}
