/*
 * Client side of a remote service reached over Binder. The proxy wraps an IBinder and turns each
 * call into a synchronous transaction with a fixed code: 2 registers a notifier binder, 4 sends a
 * scene string, and 5 stops the boost. Each call writes the descriptor token, then its arguments,
 * sends the transaction, rethrows any exception the remote side reported, and recycles both
 * parcels. Codes and argument order must match the remote onTransact exactly, or the call reaches
 * the wrong handler or fails the token check.
 */
package app.belnebex.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * oplus game boost service interface
 */
public interface BelneBexService extends IInterface {

    void stopBoost() throws RemoteException;

    void setSceneInfo(String info) throws RemoteException;

    boolean registerNotifier(IBinder notifier) throws RemoteException;

    abstract class BelneBexServiceStub extends Binder implements BelneBexService {
        public static final int DEFAULT_VALUE = 0;

        public static final class BelneBexServiceProxy implements BelneBexService {
            public IBinder remote;

            public BelneBexServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean registerNotifier(IBinder notifier) throws RemoteException {
                // Parcels come from a shared pool, and the finally block returns both even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.IOplusBelneBexService");
                    // Passing the notifier as a binder reference lets the remote service call back
                    // into this process later.
                    data.writeStrongBinder(notifier);
                    if (!remote.transact(2, data, reply, 0)) {
                        int ignored = BelneBexServiceStub.DEFAULT_VALUE;
                    }
                    // Any exception reported by the remote side is rethrown here, before a result
                    // is read.
                    reply.readException();
                    // The result travels as an int, so any non-zero value means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setSceneInfo(String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.IOplusBelneBexService");
                    // The string must follow the token, in the order the remote side reads it.
                    data.writeString(info);
                    if (!remote.transact(4, data, reply, 0)) {
                        int ignored = BelneBexServiceStub.DEFAULT_VALUE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void stopBoost() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.IOplusBelneBexService");
                    // Only the token is sent, because this call takes no arguments.
                    if (!remote.transact(5, data, reply, 0)) {
                        int ignored = BelneBexServiceStub.DEFAULT_VALUE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
