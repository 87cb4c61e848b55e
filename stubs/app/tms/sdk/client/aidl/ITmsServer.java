// Stand-in for the Transsion TMS SDK (a device's own service): the server interface and its
// binder proxy (codes 1 isAvailable, 2 register, 3 uploadInfo, 4 isSupportAccelerate,
// 5 notifyAppStarted).
package app.tms.sdk.client.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITmsServer extends IInterface {
    String DESCRIPTOR = "com.transsion.tms.sdk.aidl.ITMSServer";

    boolean isAvailable() throws RemoteException;

    boolean register(ITmsCallback callback) throws RemoteException;

    void uploadInfo(String info) throws RemoteException;

    boolean isSupportAccelerate() throws RemoteException;

    void notifyAppStarted() throws RemoteException;

    class Stub {
        public static class Proxy implements ITmsServer {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, IBinder binder, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == 2) {
                        data.writeStrongBinder(binder);
                    } else if (code == 3) {
                        data.writeString(text);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private boolean flag(int code, IBinder binder) throws RemoteException {
                Parcel reply = call(code, binder, null);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public boolean isAvailable() throws RemoteException {
                return flag(1, null);
            }

            @Override
            public boolean register(ITmsCallback callback) throws RemoteException {
                return flag(2, callback != null ? callback.asBinder() : null);
            }

            @Override
            public void uploadInfo(String info) throws RemoteException {
                call(3, null, info).recycle();
            }

            @Override
            public boolean isSupportAccelerate() throws RemoteException {
                return flag(4, null);
            }

            @Override
            public void notifyAppStarted() throws RemoteException {
                call(5, null, null).recycle();
            }
        }
    }
}
