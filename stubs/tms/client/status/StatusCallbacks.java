// Stand-in for the Transsion TMS SDK (a device's own service): the status callback binder.
package tms.client.status;

import app.tms.sdk.client.aidl.ITmsCallback;

public abstract class StatusCallbacks extends ITmsCallback.Stub {
    public abstract static class StatusCallback extends StatusCallbacks {
    }
}
