package com.bytedance.ttgame.gamelive.player.webview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carries a web monitor report from a player process to the main process.
 * Hand-written binder contract (no aidl step in this build): Stub receives, Proxy sends.
 */
public interface IIPCReportInterceptor extends IInterface {
    void onReport(String eventName, String eventType, String containerType, String logType) throws RemoteException;

    abstract class Stub extends Binder implements IIPCReportInterceptor {
        static final String DESCRIPTOR = "com.bytedance.ttgame.gamelive.player.webview.IIPCReportInterceptor";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIPCReportInterceptor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IIPCReportInterceptor ? (IIPCReportInterceptor) local : new Proxy(binder);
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
                    onReport(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IIPCReportInterceptor {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReport(String eventName, String eventType, String containerType, String logType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeString(eventType);
                    data.writeString(containerType);
                    data.writeString(logType);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
