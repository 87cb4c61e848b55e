/*
 * Defines the binder callback that returns a share result, as a single string, to the process that
 * asked for the share. CoreDataImpl.share wraps the caller's binder with asInterface and calls
 * onShareResult on it. The Stub side unpacks the Parcel and calls onShareResult in the receiving
 * process. The Proxy side packs the string and transacts, and falls back to a default
 * implementation when one is installed and the transaction is not handled.
 */
package com.bytedance.react.framework.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/*
 * @desc share的结果回调
 *  ICoreData.share
 *  IIPCShareCallback.onShareResult
 *
 */
public interface IIPCShareCallback extends IInterface{
    void onShareResult(String result);

    abstract class Stub extends Binder implements IIPCShareCallback {

        public Stub() {
            // Binding this object to DESCRIPTOR lets asInterface hand back the object itself when
            // caller and receiver share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.bytedance.react.framework.core.IIPCShareCallback interface,
         * generating a proxy if needed.
         */
        public static IIPCShareCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIPCShareCallback))) {
                return ((IIPCShareCallback) iin);
            }
            // A null local query means the binder lives in another process, so calls must go
            // through a Proxy.
            return new Proxy(obj);
        }

        /**
         * Must match in both processes: it is the token the Proxy writes and onTransact checks.
         */
        private static final String DESCRIPTOR = "com.bytedance.react.framework.core.IIPCShareCallback";

        /**
         * The only transaction code of this interface. Any added method needs its own code,
         * assigned identically on both sides.
         */
        static final int TRANSACTION_onShareResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public static boolean setDefaultImpl(IIPCShareCallback impl) {
            // The default can be set only once; later calls throw IllegalStateException. Passing
            // null returns false.
            if (IIPCShareCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IIPCShareCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IIPCShareCallback getDefaultImpl() {
            return IIPCShareCallback.Stub.Proxy.sDefaultImpl;
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags){
            try{
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query with this interface's name.
                    reply.writeString(IIPCShareCallback.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onShareResult: {
                    // Throws SecurityException when the caller's interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(IIPCShareCallback.Stub.DESCRIPTOR);
                    java.lang.String _arg0;
                    // A null result string written by the Proxy is read back as null.
                    _arg0 = data.readString();
                    this.onShareResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            }catch(Throwable e){
                throw sneakyThrow(e);
            }
        }

        // 原样抛出异常，不做包装
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
            throw (T) e;
        }

        static class Proxy implements IIPCShareCallback {
            /**
             * One static slot shared by every IIPCShareCallback proxy.
             */
            public static IIPCShareCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IIPCShareCallback.Stub.DESCRIPTOR;
            }

            @Override
            public void onShareResult(String result) {
                try{
                    android.os.Parcel _data = android.os.Parcel.obtain();
                    android.os.Parcel _reply = android.os.Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(IIPCShareCallback.Stub.DESCRIPTOR);
                        _data.writeString(result);
                        // With flags 0 the call is synchronous: the sending thread blocks until
                        // onShareResult has run in the receiving process.
                        boolean _status = mRemote.transact(IIPCShareCallback.Stub.TRANSACTION_onShareResult, _data, _reply, 0);
                        if (!_status && IIPCShareCallback.Stub.getDefaultImpl() != null) {
                            // Runs only when the remote binder reports the code as unhandled and a
                            // default is installed. In that case the reply is not read.
                            IIPCShareCallback.Stub.getDefaultImpl().onShareResult(result);
                            return;
                        }
                        // Any exception the receiver wrote into the reply is raised here, on the
                        // sending side.
                        _reply.readException();
                    } finally {
                        // Recycled in finally, so the pooled Parcels are returned on every path,
                        // including the early return above.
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
     * A no-op implementation whose asBinder returns null.
     */
    class Default implements IIPCShareCallback {
        @Override
        public void onShareResult(String result) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
