/*
 * Defines a binder interface for querying and configuring a remote scene service, and a
 * client-side proxy that turns each call into a blocking transaction. Every proxy method takes a
 * request parcel and a reply parcel, writes the interface token first, adds its arguments and
 * sends its own transaction code. It then reads any remote exception before the return value. Both
 * parcels are recycled in a finally block, so they go back to the pool whether the call returns or
 * throws.
 */
package ralvetia.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SceneService extends IInterface {
    int applyConfig(String json) throws RemoteException;

    String getInfo() throws RemoteException;

    float getVersion() throws RemoteException;

    boolean isSupported() throws RemoteException;

    /**
     * The callback is sent as a binder along with the frequency, and the int the remote side
     * replies with is returned unchanged.
     */
    int registerCallback(TgpaCallback callback, float frequency) throws RemoteException;

    /**
     * This is the server-side base for the interface. It extends Binder, so an implementation is
     * itself a binder object.
     */
    abstract class SceneServiceStub extends Binder implements SceneService {
        public static final int DEFAULT_CODE = 0;
        public static final int successCode = 0;

        public static class SceneServiceProxy implements SceneService {
            /**
             * This is the binder of the remote service. Every call is transacted on it, and
             * asBinder returns this same object.
             */
            public IBinder remote;

            public SceneServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // ralvetia.ipc.SceneService
            public boolean isSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.game.tsdk.IRalveTiaService");
                    // The transaction codes must match the remote side's numbering: 1 here, and 3,
                    // 6, 8 and 9 in the methods below. Flags of 0 make the call wait for the
                    // reply.
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                    }
                    // This rethrows an exception that the remote side wrote into the reply, so the
                    // result is read only after a successful call.
                    _reply.readException();
                    // Booleans travel as ints, and any non-zero value means supported, so a reply
                    // of 2 also gives true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // ralvetia.ipc.SceneService
            public int applyConfig(String json) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.game.tsdk.IRalveTiaService");
                    _data.writeString(json);
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // ralvetia.ipc.SceneService
            public float getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.game.tsdk.IRalveTiaService");
                    if (!this.remote.transact(6, _data, _reply, 0)) {
                    }
                    _reply.readException();
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // ralvetia.ipc.SceneService
            public String getInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.game.tsdk.IRalveTiaService");
                    if (!this.remote.transact(8, _data, _reply, 0)) {
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // ralvetia.ipc.SceneService
            public int registerCallback(TgpaCallback totgpaCallback, float frequency) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.game.tsdk.IRalveTiaService");
                    // Only a TgpaCallbackStub or null can be passed. Any other implementation
                    // fails the cast with a ClassCastException before anything is sent, and the
                    // stub itself is the binder written.
                    _data.writeStrongBinder(totgpaCallback != null ? (TgpaCallback.TgpaCallbackStub) totgpaCallback : null);
                    // The frequency follows the binder, so the remote side must read the arguments
                    // in this same order.
                    _data.writeFloat(frequency);
                    if (!this.remote.transact(9, _data, _reply, 0)) {
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
