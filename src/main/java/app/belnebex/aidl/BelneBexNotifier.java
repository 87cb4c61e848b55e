/*
 * Receives notifications from a remote service over Binder. The stub answers the
 * interface-descriptor query itself. For transaction code 1 it reads one string, logs it and hands
 * it to the receiver weakly held by the owner of the binder. The stub casts itself to
 * NotifierBinder, so only instances of that subclass can serve code 1 without a
 * ClassCastException.
 */
package app.belnebex.aidl;

import app.belnebex.sdk.NotifierBinder;
import belnebex.NotifyReceiver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Callback interface through which the boost service sends notifications.
 */
public interface BelneBexNotifier extends IInterface {

    abstract class BelneBexNotifierStub extends Binder implements BelneBexNotifier {

        public BelneBexNotifierStub() {
            // Registering this object for the descriptor lets queryLocalInterface in the same
            // process return it directly instead of a proxy.
            this.attachInterface((IInterface) this, "com.oplus.cosa.gamemanagersdk.IOplusBelneBexNotifier");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.oplus.cosa.gamemanagersdk.IOplusBelneBexNotifier");
                    return true;
                }
                case 1: {
                    // enforceInterface throws a SecurityException unless the caller wrote this
                    // same descriptor token before the arguments.
                    data.enforceInterface("com.oplus.cosa.gamemanagersdk.IOplusBelneBexNotifier");
                    String info = data.readString();
                    // the notification is handed to the receiver held by the binder's owner
                    NotifierBinder binder = (NotifierBinder) this;
                    Log.d("OplusBelneBexSdk", "callback notify info-> ".concat(String.valueOf(info)));
                    WeakReference<NotifyReceiver> receiverRef = binder.owner.receiverRef;
                    // A receiver that was never set or has been garbage-collected means the
                    // notification is only logged and dropped, yet the call still reports success.
                    NotifyReceiver receiver = receiverRef != null ? receiverRef.get() : null;
                    if (receiver != null) {
                        receiver.onNotify(info);
                    }
                    // The caller's readException needs this success marker in the reply.
                    reply.writeNoException();
                    return true;
                }
            }
            // Binder's default handling covers other codes and returns false for any it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }
}
