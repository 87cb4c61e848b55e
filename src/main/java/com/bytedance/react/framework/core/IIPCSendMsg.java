/*
 * Defines a one-method binder interface that carries a scene, an action and a message string to
 * another process, with the usual Stub and Proxy pair. On the sending side, asInterface returns
 * either the local object or a Proxy that writes the three strings into a Parcel and transacts. On
 * the receiving side, Stub.onTransact reads them back in the same order and calls sendMsgToRN. If
 * the transact is not handled, an optionally installed default implementation runs instead.
 * Default is a do-nothing implementation.
 */
package com.bytedance.react.framework.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * @desc IPC B通道, 可以调度到RN侧
 */
public interface IIPCSendMsg extends IInterface {
    void sendMsgToRN(String scene, String action, String message);

    abstract class Stub extends Binder implements IIPCSendMsg {

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.bytedance.react.framework.core.IIPCSendMsg interface,
         * generating a proxy if needed.
         */
        public static IIPCSendMsg asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the process that owns the Stub, this finds the object itself and calls skip the
            // Parcel round trip. Across processes it returns null, and a Proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIPCSendMsg))) {
                return ((IIPCSendMsg) iin);
            }
            return new IIPCSendMsg.Stub.Proxy(obj);
        }

        /**
         * Both processes must use the same descriptor: the Proxy writes it as the interface token,
         * and onTransact enforces it.
         */
        private static final String DESCRIPTOR = "com.bytedance.react.framework.core.IIPCSendMsg";

        /**
         * Transaction codes are positional, so both processes must agree on this code for
         * sendMsgToRN.
         */
        static final int TRANSACTION_sendMsgToRN = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public static boolean setDefaultImpl(IIPCSendMsg impl) {
            // A second call throws even with the same object. A null argument returns false and
            // leaves the slot empty.
            if (IIPCSendMsg.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IIPCSendMsg.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IIPCSendMsg getDefaultImpl() {
            return IIPCSendMsg.Stub.Proxy.sDefaultImpl;
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try{
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(IIPCSendMsg.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMsgToRN: {
                    // Throws SecurityException if the caller's interface token is not DESCRIPTOR.
                    data.enforceInterface(IIPCSendMsg.Stub.DESCRIPTOR);
                    java.lang.String _arg0;
                    // The strings are read in the order the Proxy writes them: scene, action,
                    // message.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.sendMsgToRN(_arg0, _arg1, _arg2);
                    // Writing no-exception lets the caller's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            }catch(Throwable e){
                // Any Throwable from the switch, including one from sendMsgToRN, leaves onTransact
                // as is, through the helper below.
                throw sneakyThrow(e);
            }
        }

        // 原样抛出异常，不做包装
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
            throw (T) e;
        }

        static class Proxy implements IIPCSendMsg {
            /**
             * One slot shared by all proxies of this interface, set only through
             * Stub.setDefaultImpl.
             */
            public static IIPCSendMsg sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IIPCSendMsg.Stub.DESCRIPTOR;
            }

            @Override
            public void sendMsgToRN(String scene, String action, String message) {
                try{
                    android.os.Parcel _data = android.os.Parcel.obtain();
                    android.os.Parcel _reply = android.os.Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(IIPCSendMsg.Stub.DESCRIPTOR);
                        _data.writeString(scene);
                        _data.writeString(action);
                        _data.writeString(message);
                        // Flags 0 makes this a blocking two-way call, so the sender waits until
                        // sendMsgToRN in the other process returns.
                        boolean _status = mRemote.transact(IIPCSendMsg.Stub.TRANSACTION_sendMsgToRN, _data, _reply, 0);
                        // transact returns false when the remote side did not handle the code.
                        // Only then, and only if a default is installed, does the call run locally
                        // instead.
                        if (!_status && IIPCSendMsg.Stub.getDefaultImpl() != null) {
                            IIPCSendMsg.Stub.getDefaultImpl().sendMsgToRN(scene, action, message);
                            return;
                        }
                        // Rethrows an exception the remote side recorded in the reply, or returns
                        // if it wrote none.
                        _reply.readException();
                    } finally {
                        // Both Parcels go back to the pool even when transact or readException
                        // throws, and also on the early return above.
                        _reply.recycle();
                        _data.recycle();
                    }
                }catch(Throwable e){
                    throw sneakyThrow(e);
                }
            }
        }
    }

    /**
     * Does nothing and has no binder, so it can be used wherever an IIPCSendMsg is required but
     * messages should be ignored.
     */
    class Default implements IIPCSendMsg {
        @Override
        public void sendMsgToRN(String scene, String action, String message) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
