package com.bytedance.ttgame.gamelive.player.webview.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.bytedance.ttgame.gamelive.framework.network.HttpResponse;

/**
 * Result of an INetworkMainService request, sent back to the calling process.
 * Hand-written binder contract (no aidl step in this build): Stub receives, Proxy sends.
 */
public interface IPCNetworkCallback extends IInterface {
    void onSuccess(HttpResponse response) throws RemoteException;
    void onFail(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements IPCNetworkCallback {
        static final String DESCRIPTOR = "com.bytedance.ttgame.gamelive.player.webview.network.IPCNetworkCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCNetworkCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPCNetworkCallback ? (IPCNetworkCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case FIRST_CALL_TRANSACTION + 0:
                    onSuccess(data.readTypedObject(HttpResponse.CREATOR));
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 1:
                    onFail(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPCNetworkCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(HttpResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(response, 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFail(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
