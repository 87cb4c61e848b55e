/*
 * Exposes the pre-download service as a Binder stub that forwards each remote call to the
 * ResContext given through create. Only callback registration adds behavior of its own: it sends
 * the callback an acknowledgement first and then registers it.
 */
package com.privotix.unityplugin.res;

import android.content.pm.IBgPreDownloadServer;
import android.content.pm.IPreDownloadCallback;
import android.os.RemoteException;
import android.util.Log;

public class ResPreDownloadServer extends IBgPreDownloadServer.Stub {
    private static final String TAG = "MLBB_ResServer";

    private ResContext mResContext;

    /**
     * Private, so instances come only from create.
     */
    private ResPreDownloadServer(ResContext context) {
        mResContext = context;
    }

    public static ResPreDownloadServer create(ResContext resContext) {
        return new ResPreDownloadServer(resContext);
    }

    @Override
    public int getVersion() throws RemoteException {
        return mResContext.getVersion();
    }

    @Override
    public void startPreDownload(String conf) throws RemoteException {
        mResContext.startPreDownload(conf);
    }

    @Override
    public void pausePreDownload() throws RemoteException {
        mResContext.pausePreDownload();
    }

    @Override
    public void registerPreDownloadEventCallback(IPreDownloadCallback cb) throws RemoteException {
        Log.d(TAG, "registerPreDownloadEventCallback, " + cb);

        // The acknowledgement and the registration have separate catches, so a callback that fails
        // on its first event is still registered, and neither failure reaches the remote caller.
        try {
            cb.onEvent("regist_status", "done");
        } catch (Throwable t) { Log.d(TAG, "registerPreDownloadEventCallback, Exception:" + t); }

        try {
            mResContext.registerPreDownloadEventCallback(cb);
        } catch (Throwable e) { Log.d(TAG, "registerPreDownloadEventCallback, Exception:" + e); }
    }

    @Override
    public void unregisterPreDownloadEventCallback() throws RemoteException {
        Log.d(TAG, "unregisterPreDownloadEventCallback");
        // Unlike registration, an exception from ResContext here is not caught.
        mResContext.unregisterPreDownloadEventCallback();
    }

    @Override
    public void deletePreDownloadFiles(String[] files) throws RemoteException {
        mResContext.deletePreDownloadFiles(files);
    }

    @Override
    public void getPreDownloadFilesInfo() throws RemoteException {
        mResContext.getPreDownloadFilesInfo();
    }
}
