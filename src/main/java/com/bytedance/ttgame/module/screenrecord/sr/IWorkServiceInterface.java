/*
 * Defines a Binder contract with one call that returns an ActivityManager.MemoryInfo from the
 * process serving it. A service subclasses Stub, whose onTransact unpacks incoming calls and
 * writes the reply. A client passes the IBinder it receives to asInterface, which returns the
 * local object when it lives in the same process and otherwise a Proxy that marshals the call.
 * Both sides must agree on the descriptor and on code 1, and they encode the result as a presence
 * flag followed by the parcelled object. An optional static default implementation answers when
 * the remote side does not handle the code.
 */
package com.bytedance.ttgame.module.screenrecord.sr;

import android.app.ActivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public interface IWorkServiceInterface extends IInterface {

    ActivityManager.MemoryInfo getMemoryInfo();

    abstract class Stub extends Binder implements IWorkServiceInterface {

        /**
         * The client writes this token and enforceInterface checks it, so a parcel built for
         * another interface is rejected.
         */
        private static final String DESCRIPTOR = "com.bytedance.ttgame.module.screenrecord.sr.IWorkServiceInterface";

        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, the lowest code open to user-defined calls.
         */
        static final int TRANSACTION_getMemoryInfo = 1;

        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // find this object when it lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }


        public static IWorkServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns non-null only when the binder is a local Stub, so a same-process caller
            // skips parceling entirely.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null && (iInterface instanceof IWorkServiceInterface)) {
                return (IWorkServiceInterface) iInterface;
            }
            // The binder lives in another process, so each call here creates a fresh Proxy around
            // it.
            return new IWorkServiceInterface.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                switch (code) {
                    // Standard handshake code through which a caller asks which interface the
                    // binder implements.
                    case INTERFACE_TRANSACTION:
                        reply.writeString(DESCRIPTOR);
                        return true;
                    case TRANSACTION_getMemoryInfo:
                        data.enforceInterface(DESCRIPTOR);
                        ActivityManager.MemoryInfo memoryInfo = this.getMemoryInfo();
                        // Written before the result so that readException on the Proxy side reads
                        // this header first.
                        reply.writeNoException();
                        if (memoryInfo != null) {
                            // The flag of 1 or 0 lets a null result cross the process boundary,
                            // and Proxy reads it back before any object data.
                            reply.writeInt(1);
                            memoryInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    default:
                        // Unrecognised codes fall to Binder's default handling, which returns
                        // false for codes it does not know.
                        return super.onTransact(code, data, reply, flags);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions such as RemoteException without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static class Proxy implements IWorkServiceInterface {
            /**
             * Static and therefore shared by every Proxy; it is set at most once through
             * setDefaultImpl.
             */
            public static IWorkServiceInterface sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ActivityManager.MemoryInfo getMemoryInfo() {
                try {
                    Parcel parcel1 = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    ActivityManager.MemoryInfo memoryInfo;
                    try {
                        parcel1.writeInterfaceToken(DESCRIPTOR);
                        // Flags of 0 make this a blocking call that waits for the reply, and false
                        // means the remote side did not handle the code.
                        boolean b = mRemote.transact(TRANSACTION_getMemoryInfo, parcel1, parcel2, 0);
                        // The fallback is used only when the remote side rejected the code and a
                        // default has been registered; otherwise the reply is parsed as usual.
                        if (!b && Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getMemoryInfo();
                        }
                        // Rethrows here any exception the server recorded, before any result data
                        // is read.
                        parcel2.readException();
                        if (0 != parcel2.readInt()) {
                            memoryInfo = android.app.ActivityManager.MemoryInfo.CREATOR.createFromParcel(parcel2);
                        } else {
                            memoryInfo = null;
                        }
                    } finally {
                        // The finally block recycles both parcels on every path, including the
                        // early fallback return and thrown exceptions.
                        parcel2.recycle();
                        parcel1.recycle();
                    }
                    return memoryInfo;
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * One-shot registration: once an implementation is stored, any later call throws, even
         * with null. With nothing stored, null returns false and changes nothing.
         */
        public static boolean setDefaultImpl(IWorkServiceInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IWorkServiceInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation in which both methods return null.
     */
    class Default implements IWorkServiceInterface {

        @Override
        public ActivityManager.MemoryInfo getMemoryInfo() {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
