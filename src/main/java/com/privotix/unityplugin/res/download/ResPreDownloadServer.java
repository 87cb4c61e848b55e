/*
 * Binder stub that the service's onBind hands to clients. Each remote call checks that a download
 * context is present and forwards to it. The call returns at once because the context only queues
 * work, and ordering comes from the context's executor. create wraps the private constructor. A
 * context of any other type leaves mResContext null, so every later call logs and does nothing.
 * getVersion reports 0.
 */
package com.privotix.unityplugin.res.download;

import android.os.RemoteException;

import com.privotix.sdk.res.IBgPreDownloadServer;
import com.privotix.sdk.res.IPreDownloadCallback;
import com.privotix.unityplugin.res.ResContext;
import com.privotix.unityplugin.res.share.Utils;

public class ResPreDownloadServer extends IBgPreDownloadServer.Stub {
    private static final String TAG = "MLBB_ResServer";

    private ResContextDownload mResContext;

    private ResPreDownloadServer(ResContext ctx) {
        if (ctx instanceof ResContextDownload) {
            mResContext = (ResContextDownload) ctx;
        } else {
            Utils.logE(TAG, "ResPreDownloadServer, invalid context:" + ctx);
        }
    }

    public static ResPreDownloadServer create(ResContext ctx) {
        return  new ResPreDownloadServer(ctx);
    }

    /**
     * Returns false and logs the caller's name when there is no context.
     */
    private boolean checkContext(String from) {
        if (null == mResContext) {
            Utils.logE(TAG, from + ", mResContext is null");
            return false;
        }

        return true;
    }

    @Override
    public void startPreDownload(String config) throws RemoteException {
        if (!checkContext("startPreDownload")) {
            return;
        }

        mResContext.startPreDownload(config);
    }

    @Override
    public void pausePreDownload() throws RemoteException {

        if (!checkContext("pausePreDownload")) {
            return;
        }

        mResContext.pausePreDownload();
    }

    @Override
    public void registerPreDownloadEventCallback(IPreDownloadCallback callback) throws RemoteException {
        Utils.logD(TAG, "registerPreDownloadEventCallback, " + callback);

        if (!checkContext("registerPreDownloadEventCallback")) {
            return;
        }

        try {
            // A null callback fails the instanceof check inside setCallback, so it leaves the
            // previous callback in place rather than clearing it.
            mResContext.setCallback(callback);

        } catch (Throwable t) {
            Utils.logE(TAG, "registerPreDownloadEventCallback, Exception:" + t);
        }
    }

    @Override
    public void unregisterPreDownloadEventCallback() throws RemoteException {
        Utils.logD(TAG, "unregisterPreDownloadEventCallback");

        if (!checkContext("unregisterPreDownloadEventCallback")) {
            return;
        }

        // This also stops the service and shuts the executor. Later calls through this binder
        // reach a shut executor, and their submits are logged as failures.
        mResContext.unregisterPreDownloadEventCallback();


    }

    @Override
    public void deletePreDownloadFiles(String[] names) throws RemoteException {
        if (!checkContext("deletePreDownloadFiles")) {
            return;
        }

        mResContext.deletePreDownloadFiles(names);
    }
    @Override
    public void getPreDownloadFilesInfo() throws RemoteException {
        if (!checkContext("getPreDownloadFilesInfo")) {
            return;
        }

        mResContext.getPreDownloadFilesInfo();
    }


    @Override
    public int getVersion() throws RemoteException {
        return 0;
    }
}
