// Stand-in for the Transsion TMS SDK (a device's own service): the system callback binder.
package com.transsion.tms.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITMSCallback extends IInterface {
    void systemCallback(String callbackType, String data);

    abstract class Stub extends Binder implements ITMSCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
