/*
 * Carries four player events (ready, player state, load state and video size) from one process to
 * another over Binder, written by hand in the shape that AIDL generates. A sender wraps a remote
 * IBinder with Stub.asInterface. Each call on the resulting Proxy writes the interface token and
 * its arguments into a Parcel and transacts with a numeric code. On the receiving side
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the matching
 * abstract method on the local subclass. The Proxy write order and the onTransact read order must
 * stay in step for every code, and both ends must use the same codes.
 */
package com.privotix.mlsdk.videoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Cross-process change listener interface.
 */
public interface IPlayerStateListenerWrapper extends IInterface {

    /**
     * Written first into every outgoing call and checked by onTransact; both processes must use
     * the identical string, or enforceInterface rejects the call with a SecurityException.
     */
    String DESCRIPTOR = "com.privotix.mlsdk.videoplayer.player.multiprocess.IPlayerStateListenerWrapper";

    void onReady(int videoWidth, int videoHeight) throws RemoteException;

    void onPlayerStateChanged(int playWhenReady, int playbackState, String description) throws RemoteException;

    void onLoadStateChanged(int stateValue) throws RemoteException;

    void onVideoSizeChanged(int videoWidth, int videoHeight) throws RemoteException;

    abstract class Stub extends Binder implements IPlayerStateListenerWrapper {

        /**
         * Shared by Proxy and onTransact, so renumbering one side only would route calls to the
         * wrong method; all four lie inside the 1..16777215 range that onTransact guards with the
         * token check.
         */
        static final int TRANSACTION_onReady              = 1;
        static final int TRANSACTION_onPlayerStateChanged = 2;
        static final int TRANSACTION_onLoadStateChanged   = 3;
        static final int TRANSACTION_onVideoSizeChanged   = 4;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface on the same Binder
         * return it directly, which asInterface relies on.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object itself when the binder lives in this
         * process, so calls then skip parceling; otherwise it returns a Proxy that marshals each
         * call through transact.
         */
        public static IPlayerStateListenerWrapper asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IPlayerStateListenerWrapper) {
                return (IPlayerStateListenerWrapper) iface;
            }
            return new IPlayerStateListenerWrapper.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every user transaction code must carry the interface token
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // INTERFACE_TRANSACTION lies outside the checked range, so it is answered with the
                // descriptor without any token check.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onReady: {
                    // Arguments are read in the exact order Proxy.onReady wrote them, width then
                    // height; changing only one side would swap the two values.
                    this.onReady(data.readInt(), data.readInt());
                    // Marks the reply as successful, so the proxy's reply.readException returns
                    // without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayerStateChanged: {
                    this.onPlayerStateChanged(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLoadStateChanged: {
                    this.onLoadStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVideoSizeChanged: {
                    this.onVideoSizeChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side of the interface: each method packs its arguments into a Parcel and sends
         * them to mRemote under that method's transaction code.
         */
        private static class Proxy implements IPlayerStateListenerWrapper {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReady(int width, int height) throws RemoteException {
                // Both parcels come from the platform pool and are returned in finally, even when
                // transact or readException throws.
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(width);
                    data.writeInt(height);
                    // Flag 0 makes this a synchronous call: the thread blocks until the remote
                    // onReady has run and its reply has arrived.
                    this.mRemote.transact(TRANSACTION_onReady, data, reply, 0);
                    // Rethrows any exception that the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlayerStateChanged(int playWhenReady, int playbackState, String description) throws RemoteException {
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playWhenReady);
                    data.writeInt(playbackState);
                    // The string goes last, matching the read order in onTransact; a null
                    // description is carried through as null by writeString and readString.
                    data.writeString(description);
                    this.mRemote.transact(TRANSACTION_onPlayerStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLoadStateChanged(int stateValue) throws RemoteException {
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(stateValue);
                    this.mRemote.transact(TRANSACTION_onLoadStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) throws RemoteException {
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(width);
                    data.writeInt(height);
                    this.mRemote.transact(TRANSACTION_onVideoSizeChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same token the proxy writes, which is also what the remote side answers
             * to an INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /** No-op implementation. */
    class Default implements IPlayerStateListenerWrapper {

        @Override
        public void onReady(int videoWidth, int videoHeight) throws RemoteException {
        }

        @Override
        public void onPlayerStateChanged(int playWhenReady, int playbackState, String description) throws RemoteException {
        }

        @Override
        public void onLoadStateChanged(int stateValue) throws RemoteException {
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // No Binder backs this object, so it has no binder to hand to another process.
            return null;
        }
    }
}
