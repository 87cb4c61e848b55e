// Stand-in for the Transsion TMS SDK (a device's own service): connection events.
package com.transsion.tms.sdk;

public interface TMSConnectionListener {
    void onConnected();

    void onDisconnected();

    void onServerBindFail();
}
