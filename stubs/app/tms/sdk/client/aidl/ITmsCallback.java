// Stand-in for the Transsion TMS SDK (a device's own service): the callback the client registers.
package app.tms.sdk.client.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITmsCallback extends IInterface {
    abstract class Stub extends Binder implements ITmsCallback {
        public Stub() {
            attachInterface(this, "com.transsion.tms.sdk.aidl.ITMSCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
