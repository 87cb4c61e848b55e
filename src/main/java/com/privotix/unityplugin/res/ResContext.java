/*
 * Base for the resource contexts. It keeps the native handle behind a lock, a persist path, and
 * one single-thread executor whose thread is named "Res-Server", so work that subclasses queue
 * reaches native code one task at a time in submission order. Subclasses can register themselves
 * in a static map keyed by class name and held through weak references. The static entry points
 * look up the registered download or share context there and forward to it, or log and drop the
 * call when none is found.
 */
package com.privotix.unityplugin.res;

import android.app.Service;
import android.os.IInterface;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.res.download.ResContextDownload;
import com.privotix.unityplugin.res.share.ResContextShare;
import com.privotix.unityplugin.res.share.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ResContext {
    private static final String TAG = "MLBB_ResContext";


    /**
     * Set from AppInfo.isDebugMode() in the constructor.
     */
    protected boolean mDebug = false;

    /**
     * Zero means no native object exists. Access goes through the locked getter and setter because
     * the value is written on the executor thread and read from other threads.
     */
    protected long mNativePtr;
    private ReentrantLock mLock = new ReentrantLock();

    protected String mPersistPath = "";

    /**
     * Keyed by the class name of the registered context. Weak references let a context be
     * collected, after which lookups return null.
     */
    private static Map<String, WeakReference<ResContext>> sContextMap;


    protected ExecutorService mExecutorService;


    protected ResContext() {
        mDebug = AppInfo.isDebugMode();
        // With a single worker thread, queued messages never overlap. For example, a create queued
        // before a start has finished before the start runs.
        mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("Res-Server");
                return thread;
            }
        });
        // The first context constructed creates the map, and every later context shares it.
        if (sContextMap == null) {
            synchronized (ResContext.class) {
                if (sContextMap == null) {
                    sContextMap = new HashMap<>();
                }
            }
        }
    }


    public void setPersistPath(String persistPath) {
        mPersistPath = persistPath;
    }


    /**
     * The read happens under mLock, so a handle stored by setNativePtr on the executor thread is
     * seen here.
     */
    public long getNativePtr() {
        long ptr = 0;
        mLock.lock();
        ptr = mNativePtr;
        mLock.unlock();
        return ptr;
    }

    public void setNativePtr(long ptr) {
        mLock.lock();
        mNativePtr = ptr;
        mLock.unlock();
    }

    public boolean isNativeCreated() {
        boolean res = false;
        mLock.lock();
        res = (0 != mNativePtr);
        mLock.unlock();
        return res;
    }


    public static Map<String, WeakReference<ResContext>> getContextMap() {
        return sContextMap;
    }

    /**
     * shutdown lets already-queued tasks finish but rejects new ones, so later submit calls throw
     * RejectedExecutionException. Removal uses the runtime class name, which matches the key a
     * subclass registered under its own class name.
     */
    public void onDestroy() {
        try {
            if (!mExecutorService.isShutdown()) {
                mExecutorService.shutdown();
            }
        } catch (Throwable t) {
            Utils.logE(TAG, "onDestroy, Exceptioin:" + t);
        }
        try {
            sContextMap.remove(getClass().getName());
        } catch (Throwable t) {
            Utils.logE(TAG, "onDestroy, Exceptioin:" + t);
        }
    }


    /**
     * Delegates to the registered download context, which queues the event for the client
     * callback. The call is dropped when no context is registered or the context was collected.
     */
    public static void SendAppEvent(String evName, String evValue) {
        ResContextDownload ctx = ResContextDownload.getResContextDownload();
        if (null == ctx) {
            Utils.logE(TAG, "SendAppEvent, name:" + evName + " value:" + evValue + "ResContext is null");
            return;
        }


        ctx.sendAppEvent(evName, evValue);
    }


    public static void transmissionResSenderOnProgress(final int progress) {
        ResContextShare ctx = ResContextShare.getResContextShare();
        if (null == ctx) {
            Utils.logE(TAG, "transmissionResSenderOnProgress, ResContext is null");
            return;
        }

        ctx.onProgressUpdate(progress);
    }

    public static void transmissionResSenderQueryPackageCompletely() {
        ResContextShare ctx = ResContextShare.getResContextShare();
        if (null == ctx) {
            Utils.logE(TAG, "transmissionResSenderQueryPackageCompletely, ResContext is null");
            return;
        }

        ctx.onQueryPackageCompletely();
    }

    public static void transmissionResSenderQueryPackageFailed() {
        ResContextShare ctx = ResContextShare.getResContextShare();
        if (null == ctx) {
            Utils.logE(TAG, "transmissionResSenderError, ResContext is null");
            return;
        }

        ctx.queryPackageFailed(3, "native error");
    }


    /**
     * These three delegate straight to static ResContextShare methods without looking up a
     * registered context.
     */
    public static boolean transmissionResReceiverAvailable() {
        return ResContextShare.receiverAvailable();
    }

    public static String transmissionResReceiverQueryPackage() {
        return ResContextShare.receiverQueryPackage();
    }

    public static String utilsPath2Uri(String path) {
        return ResContextShare.path2Uri(path);
    }


    public abstract void setService(Service service);

    public abstract void setCallback(IInterface callback);


    /**
     * Native entry points. The long values they take or return are the handles stored in
     * mNativePtr.
     */
    public native long CreateResSender(String unused, String mapping_path);

    public static native void nativeDestroyResSender(long ptr);

    public native void nativeQueryPackage(long ptr);


    public native long nativeCreateTinyDownloader(String conf);

    public native void nativeDestroyTinyDownloader(long ptr);

    public static native void nativeStartPreDownload(long ptr, String param);

    public static native void nativePausePreDownload(long ptr);

    public static native void nativeDeletePreDownloadFiles(long ptr, String[] filenames);

    public static native void nativeGetPreDownloadFilesInfo(long ptr);
}
