package com.privotix.mlsdk.videoplayer.player.multiprocess;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** The proxies' side of a binder call. */
final class BinderCalls {
    private BinderCalls() {}

    /** A request parcel that starts with the interface's token. */
    static Parcel request(String descriptor) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends the call and returns the reply, its exception already read; data is recycled. */
    static Parcel call(IBinder remote, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
