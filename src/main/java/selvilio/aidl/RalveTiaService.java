/*
 * Client side of a Binder interface to a remote game service, where RalveTiaServiceProxy turns
 * each interface call into a transaction on the remote IBinder. Each call writes the interface
 * token first, then any arguments, and sends a fixed transaction code. It then rethrows any
 * exception the service reported through readException and reads one typed result. Both Parcels
 * are recycled in a finally block, so they are released even when transact or readException
 * throws.
 */
package selvilio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RalveTiaService extends IInterface {
    int applyJson(String str) throws RemoteException;

    String getSceneInfo() throws RemoteException;

    float getVersion() throws RemoteException;

    boolean isSceneEnabled() throws RemoteException;

    int registerCallback(ToTgpaCallback toTgpaCallback, float f) throws RemoteException;

    abstract class RalveTiaServiceStub extends Binder implements RalveTiaService {
        /**
         * Written as the interface token at the start of every request parcel the proxy sends.
         */
        private static final String DECRIPTOR = "com.samsung.android.game.tencentsdk.IRalveTiaService";
        public static final int successCode;

        static {
            successCode = 0;
        }

        /**
         * Wraps a remote IBinder. GameServiceHelperV2 builds one when the bound binder offers no
         * local RalveTiaService.
         */
        public static class RalveTiaServiceProxy implements RalveTiaService {
            public IBinder remote;

            public RalveTiaServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // selvilio.aidl.RalveTiaService
            public boolean isSceneEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(RalveTiaServiceStub.DECRIPTOR);
                    IBinder iBinder = this.remote;
                    if (!iBinder.transact(1, _data, _reply, 0)) {
                        int code = RalveTiaServiceStub.successCode;
                    }
                    // Must come before the result is read: it throws if the reply carries an
                    // exception marker, and otherwise consumes the header so that readInt sees the
                    // payload.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // selvilio.aidl.RalveTiaService
            public int applyJson(String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RalveTiaServiceStub.DECRIPTOR);
                    _data.writeString(params);
                    IBinder iBinder = this.remote;
                    if (!iBinder.transact(3, _data, _reply, 0)) {
                        int code = RalveTiaServiceStub.successCode;
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // selvilio.aidl.RalveTiaService
            public float getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RalveTiaServiceStub.DECRIPTOR);
                    IBinder iBinder = this.remote;
                    if (!iBinder.transact(6, _data, _reply, 0)) {
                        int code = RalveTiaServiceStub.successCode;
                    }
                    _reply.readException();
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // selvilio.aidl.RalveTiaService
            public String getSceneInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RalveTiaServiceStub.DECRIPTOR);
                    IBinder iBinder = this.remote;
                    if (!iBinder.transact(8, _data, _reply, 0)) {
                        int code = RalveTiaServiceStub.successCode;
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // selvilio.aidl.RalveTiaService
            public int registerCallback(ToTgpaCallback callback, float interval) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RalveTiaServiceStub.DECRIPTOR);
                    // The callback must be a ToTgpaCallbackStub, or this cast throws
                    // ClassCastException. A null callback is written as a null binder.
                    _data.writeStrongBinder(callback != null ? (ToTgpaCallback.ToTgpaCallbackStub) callback : null);
                    _data.writeFloat(interval);
                    IBinder iBinder = this.remote;
                    if (!iBinder.transact(9, _data, _reply, 0)) {
                        int code = RalveTiaServiceStub.successCode;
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
