package com.talnero.sdkshare;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder a share app (the peer "SDKShare" client) talks to in ShareCoreService, written by
 * hand as aidl would: the service side only.
 */
public interface IShareConnection extends IInterface {
    String DESCRIPTOR = "com.talnero.sdkshare.IShareConnection";

    ShareAppInfo getShareAppInfo() throws RemoteException;

    List<ShareFolderInfo> getShareFolderList(int shareType) throws RemoteException;

    boolean grantReadPermission(List<String> files) throws RemoteException;

    List<ShareFolderInfo> writeReceivedFolder(List<ShareFolderInfo> shareFolderInfos, int shareType) throws RemoteException;

    boolean isMatch(Device device) throws RemoteException;

    boolean isForbidImport() throws RemoteException;

    abstract class Stub extends Binder implements IShareConnection {
        static final int TRANSACTION_getShareAppInfo = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getShareFolderList = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_grantReadPermission = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_writeReceivedFolder = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isMatch = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isForbidImport = FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getShareAppInfo || code > TRANSACTION_isForbidImport) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getShareAppInfo:
                    ShareAppInfo info = getShareAppInfo();
                    reply.writeNoException();
                    writeTyped(reply, info);
                    break;
                case TRANSACTION_getShareFolderList:
                    List<ShareFolderInfo> folders = getShareFolderList(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(folders);
                    break;
                case TRANSACTION_grantReadPermission:
                    boolean granted = grantReadPermission(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeInt(granted ? 1 : 0);
                    break;
                case TRANSACTION_writeReceivedFolder:
                    ArrayList<ShareFolderInfo> received = data.createTypedArrayList(ShareFolderInfo.CREATOR);
                    List<ShareFolderInfo> written = writeReceivedFolder(received, data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(written);
                    break;
                case TRANSACTION_isMatch:
                    Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
                    boolean match = isMatch(device);
                    reply.writeNoException();
                    reply.writeInt(match ? 1 : 0);
                    break;
                default:
                    boolean forbid = isForbidImport();
                    reply.writeNoException();
                    reply.writeInt(forbid ? 1 : 0);
                    break;
            }
            return true;
        }

        private static void writeTyped(Parcel reply, ShareAppInfo info) {
            if (info == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                info.writeToParcel(reply, 0);
            }
        }
    }
}
