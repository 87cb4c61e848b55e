// Stand-in for the OPlus game boost SDK's notifier binder (a device's own service side): holds
// its receiver weakly for the project's notifier stub.
package app.belnebex.sdk;

import app.belnebex.aidl.BelneBexNotifier;

import belnebex.NotifyReceiver;

import java.lang.ref.WeakReference;

public class NotifierBinder extends BelneBexNotifier.BelneBexNotifierStub {
    public final Owner owner = new Owner();

    public NotifierBinder(NotifyReceiver receiver) {
        owner.receiverRef = new WeakReference<>(receiver);
    }

    public static class Owner {
        public WeakReference<NotifyReceiver> receiverRef;
    }
}
