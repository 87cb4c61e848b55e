/*
 * Binder service entry that lets a remote client start resource preparation and fetch the
 * resulting transmission URI. prepareResources identifies the caller from the Binder calling UID
 * and checks its signing certificates unless AppInfo.isDebugMode() is true. It then hands the key
 * and callback to the shared ResContextShare, which reports results through that callback from its
 * executor.
 */
package com.privotix.unityplugin.res.share;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;

import com.privotix.unityplugin.AppInfo;
import com.transsion.touchshare.ITouchTransmissionCallback;
import com.transsion.touchshare.ITouchTransmissionService;

/**
 * GameSpace 资源传输的 Binder 入口，结合 {@link ResContextShare} 创建原生 Sender，
 * 并通过 {@link ITouchTransmissionCallback} 回传结果。
 */
public class TouchTransmissionServer extends ITouchTransmissionService.Stub {
    /**
     * Error codes passed to the client's onError. ResContextShare uses the sender and JSON codes.
     */
    public static final int ERROR_UNTRUSTED_CALLER = 1;
    public static final int ERROR_CREATE_SENDER = 2;
    public static final int ERROR_JSON_GEN = 3;
    public static final int ERROR_JSON_READ = 4;

    private static final String TAG = "TransmissionService-Binder";

    private Context mContext = null;
    private ResContextShare mResContext = null;

    public TouchTransmissionServer(Context context, ResContextShare resContext) {
        mContext = context;
        mResContext = resContext;
    }

    @Override
    public void prepareResources(String transmissionKey, ITouchTransmissionCallback callback) throws RemoteException {
        Utils.logD(TAG, "prepareResources");

        if (null == callback) {
            Utils.logE(TAG, "prepareResources, callback is null");
            return;
        }

        try {
            /** 在进行 gamespace 环境测试的时候，忽略调用端校验; */
            if (!AppInfo.isDebugMode()) {
                // The caller is resolved here, while the transaction is still being handled,
                // because Binder.getCallingUid reports the remote caller only on this Binder
                // thread.
                String callingPackage = resolveCallingPackage();
                if (callingPackage == null
                        || !GameSpaceSignatureVerifier.isTrustedCaller(mContext.getPackageManager(), callingPackage)) {
                    Utils.logE(TAG, "prepareResources, Rejected prepareResources from untrusted caller: " + callingPackage);
                    callback.onError(ERROR_UNTRUSTED_CALLER, "Untrusted caller: " + callingPackage);
                    return;
                }
            }

            if (null == mResContext) {
                Utils.logE(TAG, "prepareResources, mResContext is null");
                callback.onError(ERROR_CREATE_SENDER, "service not ready");
                return;
            }

            mResContext.createResSender(transmissionKey, callback);
        } catch (Throwable e) {
            Utils.logE(TAG, "prepareResources, Exception:" + e);
            // Any exception, including one thrown by the remote callback above, ends with
            // ERROR_CREATE_SENDER and an empty message. If this onError also throws, its
            // RemoteException propagates to the Binder caller.
            callback.onError(ERROR_CREATE_SENDER, "");
        }
    }

    @Override
    public String getTransmissionUri() {
        try {
            if (null == mResContext) {
                Utils.logE(TAG, "getTransmissionUri, mResContext is null");
                return null;
            }
            return mResContext.getTransmissionUri();
        } catch (Throwable e) {
            Utils.logE(TAG, "getTransmissionUri, Exception:" + e);
        }
        return null;
    }

    @Override
    public void clearCachedResources() {
        Utils.logD(TAG, "clearCachedResources, not implementation");
    }

    /**
     * A UID can be shared by several packages, and only the first one returned is checked. A null
     * or empty list gives null, which prepareResources rejects when not in debug mode.
     */
    private String resolveCallingPackage() {
        try {
            String[] packages = mContext.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            return packages != null && packages.length > 0 ? packages[0] : null;
        } catch (Throwable e) {
            Utils.logE(TAG, "resolveCallingPackage, Exception:" + e);
            return null;
        }
    }
}
