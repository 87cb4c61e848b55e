package gsdk.impl.webview.isolate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the main process that runs web commands for the web view process.
 */
public interface WebAidlInterface extends IInterface {

    void invokeAsync(int route, String actionName, Map params, WebAidlCallback callback) throws RemoteException;

    Map invoke(int route, String actionName, Map params) throws RemoteException;

    abstract class Stub extends Binder implements WebAidlInterface {
        private static final String DESCRIPTOR = "gsdk.impl.webview.isolate.WebAidlInterface";
        static final int TRANSACTION_invokeAsync = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static WebAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof WebAidlInterface) {
                return (WebAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ClassLoader loader = getClass().getClassLoader();
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_invokeAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int route = data.readInt();
                    String actionName = data.readString();
                    Map params = data.readHashMap(loader);
                    WebAidlCallback callback = WebAidlCallback.Stub.asInterface(data.readStrongBinder());
                    invokeAsync(route, actionName, params, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);
                    int route = data.readInt();
                    String actionName = data.readString();
                    Map params = data.readHashMap(loader);
                    Map result = invoke(route, actionName, params);
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements WebAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void invokeAsync(int route, String actionName, Map params, WebAidlCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(route);
                    data.writeString(actionName);
                    data.writeMap(params);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_invokeAsync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Map invoke(int route, String actionName, Map params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(route);
                    data.writeString(actionName);
                    data.writeMap(params);
                    remote.transact(TRANSACTION_invoke, data, reply, 0);
                    reply.readException();
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
