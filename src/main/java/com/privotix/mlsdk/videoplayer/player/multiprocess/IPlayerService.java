package com.privotix.mlsdk.videoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The player process's service: makes one demand player per session id.
 */
public interface IPlayerService extends IInterface {

    String DESCRIPTOR = "com.privotix.mlsdk.videoplayer.player.multiprocess.IPlayerService";

    IDemandPlayerWrapper createDemandPlayer(String sid) throws RemoteException;

    abstract class Stub extends Binder implements IPlayerService {

        static final int TRANSACTION_createDemandPlayer = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPlayerService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IPlayerService) {
                return (IPlayerService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_createDemandPlayer) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            IDemandPlayerWrapper player = createDemandPlayer(data.readString());
            reply.writeNoException();
            reply.writeStrongBinder(player != null ? player.asBinder() : null);
            return true;
        }

        private static class Proxy implements IPlayerService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IDemandPlayerWrapper createDemandPlayer(String sid) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeString(sid);
                Parcel reply = BinderCalls.call(mRemote, TRANSACTION_createDemandPlayer, data);
                try {
                    return IDemandPlayerWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
