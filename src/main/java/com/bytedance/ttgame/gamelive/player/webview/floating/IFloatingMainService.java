package com.bytedance.ttgame.gamelive.player.webview.floating;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Window commands that a player process sends to the main process, which owns the floating windows.
 * Hand-written binder contract (no aidl step in this build): Stub receives, Proxy sends.
 */
public interface IFloatingMainService extends IInterface {
    void closeAllView() throws RemoteException;
    void closeByType(int type) throws RemoteException;
    void showFloating(int muteState) throws RemoteException;
    void showFullscreen() throws RemoteException;
    void onFloatingBackPress() throws RemoteException;
    void onPageControl(int type) throws RemoteException;
    void onEditorFocusChange(boolean focus) throws RemoteException;
    void onEditorTextChange(String text) throws RemoteException;
    void updateMuteState(int muteState) throws RemoteException;

    abstract class Stub extends Binder implements IFloatingMainService {
        static final String DESCRIPTOR = "com.bytedance.ttgame.gamelive.player.webview.floating.IFloatingMainService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFloatingMainService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFloatingMainService ? (IFloatingMainService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case FIRST_CALL_TRANSACTION + 0:
                    closeAllView();
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 1:
                    closeByType(data.readInt());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 2:
                    showFloating(data.readInt());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 3:
                    showFullscreen();
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 4:
                    onFloatingBackPress();
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 5:
                    onPageControl(data.readInt());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 6:
                    onEditorFocusChange(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 7:
                    onEditorTextChange(data.readString());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 8:
                    updateMuteState(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFloatingMainService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void closeAllView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeByType(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showFloating(int muteState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(muteState);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showFullscreen() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFloatingBackPress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPageControl(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEditorFocusChange(boolean focus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(focus ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEditorTextChange(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateMuteState(int muteState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(muteState);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
