// Stand-in for the OPlus game boost SDK's unit interface (a device's own service): keeps what it
// is told; the device's frequency notices go to the registered receivers through the notifier
// binder, as the cosa game manager sends them.
package belnebex;

import android.util.Log;
import android.os.Parcel;
import android.os.RemoteException;

import app.belnebex.sdk.NotifierBinder;

import java.util.ArrayList;
import java.util.List;

public class BelneBexUnitInterface {
    public boolean initialized;
    public final List<String> requests = new ArrayList<>();
    public final List<NotifyReceiver> receivers = new ArrayList<>();
    public final List<NotifierBinder> notifiers = new ArrayList<>();

    public void init() {
        initialized = true;
    }

    public void registerNotifyReceiver(NotifyReceiver receiver) {
        receivers.add(receiver);
        notifiers.add(new NotifierBinder(receiver));
    }

    public void setCoreThread(int tid, boolean core) {
        keep("coreThread " + tid + " " + core);
    }

    public void boostCpu(int timeout, int level) {
        keep("boostCpu " + timeout + " " + level);
    }

    public void resetBoost() {
        keep("resetBoost");
    }

    public void startExtraBoost() {
        keep("startExtraBoost");
    }

    public void stopExtraBoost() {
        keep("stopExtraBoost");
    }

    /** The device reports a frequency state ("LowLimit", "HighLimit", ...) to every notifier. */
    public static void deviceNotify(String info) throws RemoteException {
        for (NotifierBinder notifier : new ArrayList<>(BelneBexUnit.unitInterface.notifiers)) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.IOplusBelneBexNotifier");
            data.writeString(info);
            notifier.transact(1, data, reply, 0);
            data.recycle();
            reply.recycle();
        }
    }

    private void keep(String request) {
        requests.add(request);
        Log.d("BelneBexUnitInterface", request);
    }
}
