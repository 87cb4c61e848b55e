package com.bytedance.react.framework.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Host data and services of the main process, read from the RN process (":gumiho") over binder.
 * Hand-written in the shape of generated AIDL; calls throw RemoteException unchecked.
 */
public interface ICoreData extends IInterface {
    String getServerDeviceId();

    String getGumihoVersion();

    boolean isCnFlavor();

    boolean isSandbox();

    boolean isBoe();

    String getAccessToken();

    int getServerRegion();

    String getRegisterCountry();

    String getAppLanguage();

    boolean isLogin();

    void setDeviceLevel(String level);

    String getDeviceLevel();

    Bundle getCommonDeviceInfo();

    Bundle getCommonRiskInfo();

    void logSceneEvent(String event, String message);

    String getCommonParams();

    int isEmulator();

    void handleError(String message, Bundle extra);

    String getGlobalVersion();

    String getSDKVersion();

    String getAppID();

    String getGumihoHost();

    String getServerId();

    String getServerName();

    String getRoleId();

    String getRoleName();

    void share(String shareMap, IBinder cb);

    void sendMsgToUnity(String messageInfo);

    void setIPCSendMsgBp(IBinder ipcSendMsgBp);

    void onInit();

    abstract class Stub extends Binder implements ICoreData {
        private static final String DESCRIPTOR = "com.bytedance.react.framework.core.ICoreData";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoreData asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICoreData) {
                return (ICoreData) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code - IBinder.FIRST_CALL_TRANSACTION) {
                case 0: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getServerDeviceId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getGumihoVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isCnFlavor();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isSandbox();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isBoe();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getAccessToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getServerRegion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getRegisterCountry();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getAppLanguage();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isLogin();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    setDeviceLevel(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getDeviceLevel();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _result = getCommonDeviceInfo();
                    reply.writeNoException();
                    reply.writeTypedObject(_result, 0);
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _result = getCommonRiskInfo();
                    reply.writeNoException();
                    reply.writeTypedObject(_result, 0);
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    logSceneEvent(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getCommonParams();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = isEmulator();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    handleError(data.readString(), data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getGlobalVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getSDKVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 20: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getAppID();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getGumihoHost();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 22: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getServerId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 23: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getServerName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 24: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getRoleId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 25: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getRoleName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 26: {
                    data.enforceInterface(DESCRIPTOR);
                    share(data.readString(), data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    data.enforceInterface(DESCRIPTOR);
                    sendMsgToUnity(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 28: {
                    data.enforceInterface(DESCRIPTOR);
                    setIPCSendMsgBp(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case 29: {
                    data.enforceInterface(DESCRIPTOR);
                    onInit();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
            throw (T) e;
        }

        static class Proxy implements ICoreData {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; returns the reply, which the caller reads and recycles. */
            private Parcel call(int index, Parcel data) {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (Throwable e) {
                    reply.recycle();
                    throw sneakyThrow(e);
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public String getServerDeviceId() {
                Parcel data = start();
                Parcel reply = call(0, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getGumihoVersion() {
                Parcel data = start();
                Parcel reply = call(1, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isCnFlavor() {
                Parcel data = start();
                Parcel reply = call(2, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isSandbox() {
                Parcel data = start();
                Parcel reply = call(3, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isBoe() {
                Parcel data = start();
                Parcel reply = call(4, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getAccessToken() {
                Parcel data = start();
                Parcel reply = call(5, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getServerRegion() {
                Parcel data = start();
                Parcel reply = call(6, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getRegisterCountry() {
                Parcel data = start();
                Parcel reply = call(7, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getAppLanguage() {
                Parcel data = start();
                Parcel reply = call(8, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isLogin() {
                Parcel data = start();
                Parcel reply = call(9, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setDeviceLevel(String level) {
                Parcel data = start();
                data.writeString(level);
                call(10, data).recycle();
            }

            @Override
            public String getDeviceLevel() {
                Parcel data = start();
                Parcel reply = call(11, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle getCommonDeviceInfo() {
                Parcel data = start();
                Parcel reply = call(12, data);
                try {
                    return reply.readTypedObject(Bundle.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle getCommonRiskInfo() {
                Parcel data = start();
                Parcel reply = call(13, data);
                try {
                    return reply.readTypedObject(Bundle.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void logSceneEvent(String event, String message) {
                Parcel data = start();
                data.writeString(event);
                data.writeString(message);
                call(14, data).recycle();
            }

            @Override
            public String getCommonParams() {
                Parcel data = start();
                Parcel reply = call(15, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int isEmulator() {
                Parcel data = start();
                Parcel reply = call(16, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void handleError(String message, Bundle extra) {
                Parcel data = start();
                data.writeString(message);
                data.writeTypedObject(extra, 0);
                call(17, data).recycle();
            }

            @Override
            public String getGlobalVersion() {
                Parcel data = start();
                Parcel reply = call(18, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getSDKVersion() {
                Parcel data = start();
                Parcel reply = call(19, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getAppID() {
                Parcel data = start();
                Parcel reply = call(20, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getGumihoHost() {
                Parcel data = start();
                Parcel reply = call(21, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getServerId() {
                Parcel data = start();
                Parcel reply = call(22, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getServerName() {
                Parcel data = start();
                Parcel reply = call(23, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getRoleId() {
                Parcel data = start();
                Parcel reply = call(24, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getRoleName() {
                Parcel data = start();
                Parcel reply = call(25, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void share(String shareMap, IBinder cb) {
                Parcel data = start();
                data.writeString(shareMap);
                data.writeStrongBinder(cb);
                call(26, data).recycle();
            }

            @Override
            public void sendMsgToUnity(String messageInfo) {
                Parcel data = start();
                data.writeString(messageInfo);
                call(27, data).recycle();
            }

            @Override
            public void setIPCSendMsgBp(IBinder ipcSendMsgBp) {
                Parcel data = start();
                data.writeStrongBinder(ipcSendMsgBp);
                call(28, data).recycle();
            }

            @Override
            public void onInit() {
                Parcel data = start();
                call(29, data).recycle();
            }
        }
    }
}
