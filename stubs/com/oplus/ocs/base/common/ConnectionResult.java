// Stand-in for the OPlus OCS SDK (a device's own service): a connection's result.
package com.oplus.ocs.base.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return "connection failed: " + errorCode;
    }
}
