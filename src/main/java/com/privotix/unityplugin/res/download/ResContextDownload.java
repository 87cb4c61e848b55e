/*
 * Download-side context. It registers itself in the shared map so static lookups find it, and
 * turns each request from the binder server into a message on the single executor. As a result,
 * create, start, pause, delete, info and destroy reach native code one at a time in arrival order.
 * Events travel the other way through sendAppEvent, which queues a MessageAM for the registered
 * callback. Unregistering clears the callback, queues a destroy, stops the service and shuts the
 * executor; later submits are rejected and only logged.
 */
package com.privotix.unityplugin.res.download;

import android.app.Service;
import android.os.IInterface;

import com.privotix.sdk.res.IPreDownloadCallback;
import com.privotix.unityplugin.res.ResContext;
import com.privotix.unityplugin.res.ResPreDownloadService;
import com.privotix.unityplugin.res.share.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ResContextDownload extends ResContext {
    private static final String TAG = "ResContextDownload";

    /**
     * Set by setService during onBind. Unregister needs it to call stopSelf.
     */
    private ResPreDownloadService mService;
    /**
     * Set through registerPreDownloadEventCallback. While it is null, sendAppEvent drops events.
     */
    private IPreDownloadCallback mCallback;

    public ResContextDownload() {
        super();

        // Replaces any earlier entry, so static lookups find the most recently constructed
        // download context.
        ResContext.getContextMap().put(ResContextDownload.class.getName(), new WeakReference<ResContext>(this));
    }


    @Override
    public void setService(Service service) {
        // A service of any other type is ignored, and the previous value is kept.
        if (service instanceof ResPreDownloadService) {
            mService = (ResPreDownloadService) service;
        }
    }

    @Override
    public void setCallback(IInterface callback) {
        if (callback instanceof IPreDownloadCallback) {
            mCallback = (IPreDownloadCallback) callback;
        }
    }

    public void createTinyDownloader() {
        try {
            // For example, persist path "/p" gives "/p/dragon2017/assets/conf/android". An unset
            // path gives the same suffix with nothing before it.
            String conf = mPersistPath + "/dragon2017/assets/conf/android";
            // A submit after shutdown throws RejectedExecutionException, which the catch below
            // logs.
            mExecutorService.submit(new MessageMACreateTinyDownloader(this, conf));

        } catch (Throwable t) {
            Utils.logE(TAG, "createTinyDownloader, nativeCreateTinyDownloader, Exception:" + t);
        }
    }


    public void startPreDownload(String config) {
        try {

            Utils.logD(TAG, "startPreDownload, conf:" + config);

            Runnable msg = new MessageMAStartPreDownload(this, config);

            mExecutorService.submit(msg);

        } catch (Throwable t) {
            Utils.logE(TAG, "startPreDownload, Exception:" + t);
        }
    }

    public void pausePreDownload() {
        try {
            Utils.logD(TAG, "pausePreDownload");
            Runnable msg = new MessageMAPausePreDownload(this);

            mExecutorService.submit(msg);
        } catch (Throwable t) {
            Utils.logE(TAG, "pausePreDownload, Exception:" + t);
        }
    }

    public void unregisterPreDownloadEventCallback() {
        // Cleared before the service check, so events stop even when no service is set.
        mCallback = null;

        // With no service, nothing is queued and the executor stays open, so the context remains
        // usable.
        if (null == mService) {
            Utils.logD(TAG, "unregisterPreDownloadEventCallback, service is null");
            return;
        }
        try {
            Utils.logD(TAG, "unregisterPreDownloadEventCallback");

            // Queued behind any pending messages, so those run before the downloader is destroyed.
            mExecutorService.submit(new MessageMADestroyTinyDownloader(this));
        } catch (Throwable t) {
            Utils.logE(TAG, "unregisterPreDownloadEventCallback, Exception:" + t);
        }
        try {

            mService.stopSelf();
        } catch (Throwable t) {
            Utils.logE(TAG, "unregisterPreDownloadEventCallback, Exception:" + t);
        }
        // Calls the base teardown directly, which shuts the executor and removes the map entry
        // without queuing a second destroy.
        super.onDestroy();
    }

    /**
     * Reached when the service is destroyed without an unregister (the client unbound, or the
     * system stopped it): the native downloader's destroy is queued before the executor shuts
     * down. After an unregister the executor is already shut down and nothing is queued twice.
     */
    @Override
    public void onDestroy() {
        try {
            if (!mExecutorService.isShutdown()) {
                mExecutorService.submit(new MessageMADestroyTinyDownloader(this));
            }
        } catch (Throwable t) {
            Utils.logE(TAG, "onDestroy, Exception:" + t);
        }
        super.onDestroy();
    }

    public void deletePreDownloadFiles(String[] names) {
        try {
            // A null array is logged as length 0 and still forwarded as null.
            Utils.logD(TAG, "deletePreDownloadFiles, names len:" + (null != names ? names.length : 0));
            Runnable msg = new MessageMADeletePreDownloadFiles(this, names);
            mExecutorService.submit(msg);
        } catch (Throwable t) {
            Utils.logE(TAG, "deletePreDownloadFiles, Exception:" + t);
        }
    }

    public void getPreDownloadFilesInfo() {
        try {

            Utils.logD(TAG, "getPreDownloadFilesInfo");

            Runnable msg = new MessageMAGetPreDownloadFilesInfo(this);
            mExecutorService.submit(msg);
        } catch (Throwable t) {
            Utils.logE(TAG, "getPreDownloadFilesInfo, Exception:" + t);
        }
    }

    /**
     * Returns null when the map is missing, no entry exists, or the referent was collected.
     * instanceof is also false for a null referent.
     */
    public static ResContextDownload getResContextDownload() {
        Map<String, WeakReference<ResContext>> ctxMap = ResContext.getContextMap();
        if (null == ctxMap) {
            Utils.logE(TAG, "SendAppEvent, ResContext map is null");
            return null;
        }
        WeakReference<ResContext> ref = ctxMap.get(ResContextDownload.class.getName());
        if (null == ref) {
            Utils.logE(TAG, "SendAppEvent, ResContext reference is null");
            return null;
        }
        ResContext ctx = ref.get();
        if (ctx instanceof ResContextDownload) {
            return (ResContextDownload) ctx;
        }

        return null;
    }

    public void sendAppEvent(String evName, String evValue) {
        try {
            Utils.logD(TAG, "SendAppEvent, name:" + evName + " value:" + evValue);

            // The callback is checked and captured when the event is queued. An unregister that
            // happens later does not stop events that are already queued.
            if (null == mCallback) {
                Utils.logE(TAG, "SendAppEvent, call is null");
                return;
            }

            Runnable msg = new MessageAM(this, mCallback, evName, evValue);

            mExecutorService.submit(msg);


            // Logged once the event is queued, not after it is delivered.
            Utils.logD(TAG, "SendAppEvent, name:" + evName + " done");
        } catch (Throwable t) {
            Utils.logE(TAG, "SendAppEvent, Exception:" + t);
        }
    }

}
