package com.privotix.mlsdk.videoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

/**
 * One player in the player process: its output surface, its playback controls and its state
 * listeners.
 */
public interface IDemandPlayerWrapper extends IInterface {

    String DESCRIPTOR = "com.privotix.mlsdk.videoplayer.player.multiprocess.IDemandPlayerWrapper";

    void setSurface(Surface surface) throws RemoteException;

    IDemandPlayerBehaviourWrapper getDemandBehaviour() throws RemoteException;

    void addStateListener(IPlayerStateListenerWrapper listener) throws RemoteException;

    void removeStateListener(IPlayerStateListenerWrapper listener) throws RemoteException;

    void release() throws RemoteException;

    abstract class Stub extends Binder implements IDemandPlayerWrapper {

        static final int TRANSACTION_setSurface = 1;
        static final int TRANSACTION_getDemandBehaviour = 2;
        static final int TRANSACTION_addStateListener = 3;
        static final int TRANSACTION_removeStateListener = 4;
        static final int TRANSACTION_release = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDemandPlayerWrapper asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IDemandPlayerWrapper) {
                return (IDemandPlayerWrapper) iface;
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
            if (code < TRANSACTION_setSurface || code > TRANSACTION_release) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setSurface:
                    setSurface(data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDemandBehaviour: {
                    IDemandPlayerBehaviourWrapper behaviour = getDemandBehaviour();
                    reply.writeNoException();
                    reply.writeStrongBinder(behaviour != null ? behaviour.asBinder() : null);
                    return true;
                }
                case TRANSACTION_addStateListener:
                    addStateListener(IPlayerStateListenerWrapper.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeStateListener:
                    removeStateListener(IPlayerStateListenerWrapper.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    release();
                    reply.writeNoException();
                    return true;
            }
        }

        private static class Proxy implements IDemandPlayerWrapper {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setSurface(Surface surface) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeInt(surface != null ? 1 : 0);
                if (surface != null) {
                    surface.writeToParcel(data, 0);
                }
                BinderCalls.call(mRemote, TRANSACTION_setSurface, data).recycle();
            }

            @Override
            public IDemandPlayerBehaviourWrapper getDemandBehaviour() throws RemoteException {
                Parcel reply = BinderCalls.call(mRemote, TRANSACTION_getDemandBehaviour, BinderCalls.request(DESCRIPTOR));
                try {
                    return IDemandPlayerBehaviourWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void addStateListener(IPlayerStateListenerWrapper listener) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                BinderCalls.call(mRemote, TRANSACTION_addStateListener, data).recycle();
            }

            @Override
            public void removeStateListener(IPlayerStateListenerWrapper listener) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                BinderCalls.call(mRemote, TRANSACTION_removeStateListener, data).recycle();
            }

            @Override
            public void release() throws RemoteException {
                BinderCalls.call(mRemote, TRANSACTION_release, BinderCalls.request(DESCRIPTOR)).recycle();
            }
        }
    }
}
