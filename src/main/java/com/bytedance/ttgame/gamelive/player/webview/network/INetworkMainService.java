package com.bytedance.ttgame.gamelive.player.webview.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.Map;

/**
 * HTTP requests that a player process runs through the host network depend of the main process.
 * Hand-written binder contract (no aidl step in this build): Stub receives, Proxy sends.
 */
public interface INetworkMainService extends IInterface {
    void doGet(String url, Map headers, IPCNetworkCallback callback) throws RemoteException;
    void doPost(String url, Map headers, byte[] body, IPCNetworkCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements INetworkMainService {
        static final String DESCRIPTOR = "com.bytedance.ttgame.gamelive.player.webview.network.INetworkMainService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INetworkMainService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INetworkMainService ? (INetworkMainService) local : new Proxy(binder);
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
                    doGet(data.readString(), data.readHashMap(getClass().getClassLoader()), IPCNetworkCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 1:
                    doPost(data.readString(), data.readHashMap(getClass().getClassLoader()), data.createByteArray(), IPCNetworkCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INetworkMainService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void doGet(String url, Map headers, IPCNetworkCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeMap(headers);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void doPost(String url, Map headers, byte[] body, IPCNetworkCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeMap(headers);
                    data.writeByteArray(body);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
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
