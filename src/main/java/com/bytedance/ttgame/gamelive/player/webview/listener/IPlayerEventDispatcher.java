/*
 * Defines a Binder callback interface that carries nine void notifications: a URL to load, page
 * and player readiness, state changes, error codes, the current second as a float, page-type
 * changes, page closing, and mute on or off. Stub.asInterface turns an IBinder into either the
 * in-process object or a Proxy. Each Proxy method writes the interface token and its single
 * argument, if it has one, into a Parcel and sends it with a numeric code. On the receiving side,
 * Stub.onTransact reads that argument back with the matching type and calls the subclass's method.
 * A fallback registered once through setDefaultImpl takes the call when transact returns false.
 */
package com.bytedance.ttgame.gamelive.player.webview.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IPlayerEventDispatcher extends IInterface {
    void onChangePageType(int i);

    void onClosePage();

    void onCurrentSecond(float f);

    void onError(int i);

    void onLoadUrl(String str);

    void onMute(boolean z);

    void onPageReady();

    void onPlayerReady();

    void onStateChange(int i);

    /**
     * Ignores every callback and returns a null binder from asBinder. It can serve as a do-nothing
     * listener in the same process, or be passed to setDefaultImpl.
     */
    public static class Default implements IPlayerEventDispatcher {
        @Override
        public void onLoadUrl(String str) {
        }

        @Override
        public void onPageReady() {
        }

        @Override
        public void onPlayerReady() {
        }

        @Override
        public void onStateChange(int i) {
        }

        @Override
        public void onError(int i) {
        }

        @Override
        public void onCurrentSecond(float f) {
        }

        @Override
        public void onChangePageType(int i) {
        }

        @Override
        public void onClosePage() {
        }

        @Override
        public void onMute(boolean z) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Receiving side: subclasses implement the nine callbacks. Proxy sends every transaction with
     * flags 0, which is a synchronous call, so the calling thread in the other process waits until
     * the callback here returns.
     */
    public static abstract class Stub extends Binder implements IPlayerEventDispatcher {
        private static final String DESCRIPTOR = "com.bytedance.ttgame.gamelive.player.webview.listener.IPlayerEventDispatcher";
        /**
         * Codes run from 1 to 9. Proxy and onTransact both use these numbers as literals, so
         * renumbering one constant alone does not change the wire protocol; both literal sets must
         * be changed together.
         */
        static final int TRANSACTION_onChangePageType = 7;
        static final int TRANSACTION_onClosePage = 8;
        static final int TRANSACTION_onCurrentSecond = 6;
        static final int TRANSACTION_onError = 5;
        static final int TRANSACTION_onLoadUrl = 1;
        static final int TRANSACTION_onMute = 9;
        static final int TRANSACTION_onPageReady = 2;
        static final int TRANSACTION_onPlayerReady = 3;
        static final int TRANSACTION_onStateChange = 4;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface, and so asInterface,
            // return this object directly to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when one is registered under
         * DESCRIPTOR and implements this interface. Otherwise it returns a new Proxy, so two calls
         * with the same remote binder give two distinct Proxy objects.
         */
        public static IPlayerEventDispatcher asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IPlayerEventDispatcher)) {
                return new Proxy(iBinder);
            }
            return (IPlayerEventDispatcher) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, android.os.Parcel data, Parcel reply, int flags) {
            try {
                // INTERFACE_TRANSACTION is answered with the descriptor
                if (i != IBinder.INTERFACE_TRANSACTION) {
                    switch (i) {
                        case 1:
                            data.enforceInterface(DESCRIPTOR);
                            onLoadUrl(data.readString());
                            reply.writeNoException();
                            return true;
                        case 2:
                            data.enforceInterface(DESCRIPTOR);
                            onPageReady();
                            reply.writeNoException();
                            return true;
                        case 3:
                            data.enforceInterface(DESCRIPTOR);
                            onPlayerReady();
                            reply.writeNoException();
                            return true;
                        case 4:
                            data.enforceInterface(DESCRIPTOR);
                            // The state value is not checked here or in Proxy; any int arrives as
                            // it was sent.
                            onStateChange(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 5:
                            data.enforceInterface(DESCRIPTOR);
                            onError(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 6:
                            data.enforceInterface(DESCRIPTOR);
                            onCurrentSecond(data.readFloat());
                            reply.writeNoException();
                            return true;
                        case 7:
                            data.enforceInterface(DESCRIPTOR);
                            onChangePageType(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 8:
                            data.enforceInterface(DESCRIPTOR);
                            onClosePage();
                            reply.writeNoException();
                            return true;
                        case 9:
                            data.enforceInterface(DESCRIPTOR);
                            // Any non-zero int counts as true, though Proxy only ever sends 1 or
                            // 0.
                            onMute(data.readInt() != 0);
                            reply.writeNoException();
                            return true;
                        default:
                            return super.onTransact(i, data, reply, flags);
                    }
                }
                // Reached only for INTERFACE_TRANSACTION; the reply holds the descriptor alone,
                // with no exception header.
                reply.writeString(DESCRIPTOR);
                return true;
            } catch (Throwable t) {
                // Exceptions thrown by a callback leave onTransact with their original type,
                // checked ones included.
                throw rethrowUnchecked(t);
            }
        }

        private static class Proxy implements IPlayerEventDispatcher {
            /**
             * Fallback shared by every Proxy of this interface in the process; written only
             * through setDefaultImpl.
             */
            public static IPlayerEventDispatcher sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Sends the token and the URL with code 1; a null string is accepted by writeString.
             * If transact returns false and a fallback is registered, the fallback gets the same
             * URL. Otherwise the reply's exception header is read, so an exception reported by the
             * receiver is rethrown here. Both parcels are recycled in finally on every path.
             */
            public void onLoadUrl(String str) {

                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeString(str);
                        if (mRemote.transact(1, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onLoadUrl(str);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }

            /**
             * Carries only the token, with code 2; the same fallback and recycle rules as
             * onLoadUrl apply.
             */
            public void onPageReady() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (mRemote.transact(2, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onPageReady();
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }

            /**
             * Carries only the token, with code 3.
             */
            public void onPlayerReady() {

                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (mRemote.transact(3, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onPlayerReady();
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }

            /**
             * Sends the int unchanged with code 4; onTransact reads it back with readInt.
             */
            public void onStateChange(int i) {

                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeInt(i);
                        if (mRemote.transact(4, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onStateChange(i);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }

            /**
             * Sends the error code with code 5, and the fallback, if used, receives the same int.
             */
            public void onError(int i) {

                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeInt(i);
                        if (mRemote.transact(5, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onError(i);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }

            /**
             * Sent with writeFloat and read with readFloat, so the 32-bit value crosses unchanged:
             * for example 12.5 arrives as 12.5.
             */
            public void onCurrentSecond(float f) {

                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeFloat(f);
                        if (mRemote.transact(6, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onCurrentSecond(f);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }

            /**
             * Sends the page type as an int with code 7.
             */
            public void onChangePageType(int i) {

                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeInt(i);
                        if (mRemote.transact(7, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onChangePageType(i);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }

            /**
             * Carries only the token, with code 8.
             */
            public void onClosePage() {

                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (mRemote.transact(8, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onClosePage();
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }

            public void onMute(boolean z) {

                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        // Booleans cross the Parcel as ints: true is written as 1 and false as 0,
                        // and onTransact maps any non-zero value back to true.
                        data.writeInt(z ? 1 : 0);
                        if (mRemote.transact(9, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onMute(z);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }catch (Throwable t){
                    throw rethrowUnchecked(t);
                }
            }
        }

        /**
         * Succeeds only once: it returns false when a fallback is already present or the argument
         * is null, so later calls cannot replace the first registration.
         */
        public static boolean setDefaultImpl(IPlayerEventDispatcher iPlayerEventDispatcher) {
            if (Proxy.sDefaultImpl != null || iPlayerEventDispatcher == null) {
                return false;
            }
            Proxy.sDefaultImpl = iPlayerEventDispatcher;
            return true;
        }

        public static IPlayerEventDispatcher getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
            // The unchecked cast lets the throwable propagate unchanged; nothing is ever returned,
            // and the RuntimeException return type only allows callers to write throw
            // rethrowUnchecked(t).
            throw (T)t;
        }
    }
}
