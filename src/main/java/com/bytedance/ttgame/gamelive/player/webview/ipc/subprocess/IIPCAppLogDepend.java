/*
 * Defines a Binder interface through which one process asks another for four string values
 * (getDid, getAid, getChannel, getInstallId) and forwards onEventV3 event and params pairs. A
 * caller passes a received IBinder to Stub.asInterface. That returns the local object when the
 * binder lives in the same process, and a Proxy otherwise. Each Proxy method writes the interface
 * token and its arguments into a Parcel, calls transact with a numeric code, and reads the result
 * back. On the serving side, a Stub subclass implements the five methods, and onTransact maps each
 * code back to one of them. A process-wide fallback, set once through setDefaultImpl, is used by
 * Proxy when transact returns false.
 */
package com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IIPCAppLogDepend extends IInterface {
    String getDid();

    String getAid();

    String getChannel();

    String getInstallId();

    void onEventV3(String event, String params);

    /**
     * No-op implementation: every getter returns null, onEventV3 does nothing, and asBinder
     * returns null, so this object has no Binder identity to hand to another process.
     */
    public static class Default implements IIPCAppLogDepend {
        @Override
        public String getDid() {
            return null;
        }

        @Override
        public String getAid() {
            return null;
        }

        @Override
        public String getChannel() {
            return null;
        }

        @Override
        public String getInstallId() {
            return null;
        }

        @Override
        public void onEventV3(String event, String params) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Serving side: subclasses supply the five methods and inherit the Binder dispatch below;
     * DESCRIPTOR has to be the same string on both ends because writeInterfaceToken and
     * enforceInterface compare it.
     */
    public static abstract class Stub extends Binder implements IIPCAppLogDepend {
        private static final String DESCRIPTOR = "com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess.IIPCAppLogDepend";
        /**
         * Proxy and onTransact write these codes as literals, so any renumbering has to be
         * repeated by hand in both places.
         */
        static final int TRANSACTION_getAid = 2;
        static final int TRANSACTION_getChannel = 3;
        static final int TRANSACTION_getDid = 1;
        static final int TRANSACTION_getInstallId = 4;
        static final int TRANSACTION_onEventV3 = 5;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface hands same-process callers the object itself instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when one is registered under DESCRIPTOR
         * and implements this interface, and otherwise a new Proxy; each call with a remote binder
         * builds a fresh Proxy.
         */
        public static IIPCAppLogDepend asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IIPCAppLogDepend)) {
                return new Proxy(iBinder);
            }
            return (IIPCAppLogDepend) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, android.os.Parcel data, android.os.Parcel reply, int flags) {
            try {


                // Code 1 skips this whole branch and falls through to the getDid handling after
                // it.
                if (i != 1) {
                    if (i == 2) {
                        data.enforceInterface(DESCRIPTOR);
                        String aid = getAid();
                        reply.writeNoException();
                        reply.writeString(aid);
                        return true;
                    } else if (i == 3) {
                        data.enforceInterface(DESCRIPTOR);
                        String channel = getChannel();
                        reply.writeNoException();
                        reply.writeString(channel);
                        return true;
                    } else if (i == 4) {
                        data.enforceInterface(DESCRIPTOR);
                        String installId = getInstallId();
                        reply.writeNoException();
                        reply.writeString(installId);
                        return true;
                    } else if (i != 5) {
                        // INTERFACE_TRANSACTION: answer with the descriptor
                        if (i != IBinder.INTERFACE_TRANSACTION) {
                            return super.onTransact(i, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        // The strings are read in the order Proxy wrote them, event first and then
                        // params.
                        onEventV3(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    }
                }
                data.enforceInterface(DESCRIPTOR);
                String did = getDid();
                reply.writeNoException();
                reply.writeString(did);
                return true;

            }catch (Throwable throwable){
                // A throwable from any handler leaves onTransact with its original type, checked
                // or not.
                throw rethrowUnchecked(throwable);
            }
        }

        private static class Proxy implements IIPCAppLogDepend {
            /**
             * Fallback shared by every Proxy in the process; written only through setDefaultImpl.
             */
            public static IIPCAppLogDepend sDefaultImpl;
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
             * Sends only the token with code 1, then reads the exception header and a string. The
             * fallback is consulted only when transact returns false and one is registered; in
             * every other case the reply is read. Both parcels are recycled in finally, whether
             * the call returns or throws.
             */
            public String getDid() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (mRemote.transact(1, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readString();
                        }
                        return getDefaultImpl().getDid();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                }catch (Throwable throwable){
                    throw rethrowUnchecked(throwable);
                }
            }

            /**
             * Same sequence as getDid with code 2.
             */
            public String getAid() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (mRemote.transact(2, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readString();
                        }
                        return getDefaultImpl().getAid();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                }catch (Throwable throwable){
                    throw rethrowUnchecked(throwable);
                }

            }

            /**
             * Same sequence as getDid with code 3.
             */
            public String getChannel() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (mRemote.transact(3, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readString();
                        }
                        return getDefaultImpl().getChannel();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                }catch (Throwable throwable){
                    throw rethrowUnchecked(throwable);
                }

            }

            /**
             * Same sequence as getDid with code 4.
             */
            public String getInstallId() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (mRemote.transact(4, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readString();
                        }
                        return getDefaultImpl().getInstallId();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                }catch (Throwable throwable){
                    throw rethrowUnchecked(throwable);
                }

            }

            /**
             * Both strings follow the token in event-then-params order, matching the reads in
             * onTransact; the reply carries only the exception header, which is checked so a
             * failure on the serving side surfaces here.
             */
            public void onEventV3(String event, String params) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeString(event);
                        data.writeString(params);
                        if (mRemote.transact(5, data, reply, 0) || getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            getDefaultImpl().onEventV3(event, params);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                }catch (Throwable throwable){
                    throw rethrowUnchecked(throwable);
                }
            }
        }

        /**
         * Succeeds only once: it returns false when a fallback is already set or the argument is
         * null, so the first non-null registration stays in place.
         */
        public static boolean setDefaultImpl(IIPCAppLogDepend iIPCAppLogDepend) {
            if (Proxy.sDefaultImpl != null || iIPCAppLogDepend == null) {
                return false;
            }
            Proxy.sDefaultImpl = iIPCAppLogDepend;
            return true;
        }

        public static IIPCAppLogDepend getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            // The cast to T is unchecked, so the original throwable propagates unchanged; the
            // RuntimeException return type is never produced and only lets callers write throw
            // rethrowUnchecked(...) to end a path.
            throw (T)throwable;
        }
    }
}
