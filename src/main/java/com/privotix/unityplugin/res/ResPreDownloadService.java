/*
 * Bound service that hosts the pre-download context and its native library. onCreate reads the
 * persist path from private preferences, builds a ResContextDownload, and loads the downloader
 * library from the app-private "libs" directory; in debug builds that file is first replaced by a
 * copy taken from the persist path. onBind returns a ResPreDownloadServer over the context and
 * queues creation of the native downloader. onDestroy hands teardown to the context. If the path
 * is missing, or something throws before the context exists, onBind returns null.
 */
package com.privotix.unityplugin.res;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.CPUArch;
import com.privotix.unityplugin.Utile;
import com.privotix.unityplugin.res.download.ResContextDownload;
import com.privotix.unityplugin.res.download.ResPreDownloadServer;
import com.privotix.unityplugin.res.share.Utils;

import java.io.File;

public class ResPreDownloadService extends Service {
    private static final String TAG = "MLBB_ResService";


    private ResContextDownload mResContext;
    private boolean mDebug;


    @Override
    public void onCreate() {
        super.onCreate();

        Utils.logD(TAG, "onCreate");

        mDebug = AppInfo.isDebugMode();

        try {
            final String namePersistPath = "__x__PersistPath_x__KEY__";

            SharedPreferences prefs = getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);
            // An empty default means no path was stored. The method then returns without a
            // context, and every later bind gets a null binder.
            final String persistPath = prefs.getString(namePersistPath, "");
            if (TextUtils.isEmpty(persistPath)) {
                Utils.logD(TAG, "onCreate, persistPath not found");
                return;
            }


            // The context exists before the library is loaded. If loading fails, onBind still
            // returns a binder, but its native calls throw, and MessageMA.run catches and logs
            // them.
            mResContext = new ResContextDownload();
            mResContext.setPersistPath(persistPath);


            final String folder = CPUArch.getFolderName(this);
            // For example, persist path "/p" with folder "f" gives
            // "/p/dragon2017/assets/comlibs/f/libhttp_downloader.bytes".
            StringBuilder comlibs = new StringBuilder(persistPath);
            comlibs.append("/dragon2017/assets/comlibs/");
            comlibs.append(folder);
            comlibs.append("/libhttp_downloader.bytes");


            StringBuilder libName = new StringBuilder();
            libName.append(getDir("libs", 0).getAbsolutePath());
            libName.append("/libhttp_downloader.so");


            String cs_path = comlibs.toString();
            String lib_path = libName.toString();

            File cs_file = new File(cs_path);
            File lib_file = new File(lib_path);

            // Debug builds replace the private library with the copy from the persist path
            if (mDebug) {
                Utils.logD(TAG, "src:" + cs_path + " dst:" + lib_path);
                if (cs_file.exists()) {
                    if (lib_file.exists()) {
                        lib_file.delete();
                    }
                    Utile.CopyFileWithBuffer(cs_file, lib_file, null);

                    Utils.logD(TAG, "onCreate, copy " + cs_path + " to " + lib_path);
                }
            }


            // In release builds the library must already be in the private directory, because only
            // the debug branch copies it there.
            if (!lib_file.exists()) {
                Utils.logD(TAG, "onCreate, libhttp_downloader not found. ");
                return;
            }

            // System.load needs an absolute path, which getAbsolutePath supplies.
            System.load(lib_path);

            Utils.logD(TAG, "onCreate load libhttp_downloader success. ");

        } catch (Throwable t) {
            // Failures are only logged, so the service keeps running with whatever state was
            // reached.
            Utils.logE(TAG, "onCreate, Exception:" + t);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Utils.logD(TAG, "onBind");
        if (null == mResContext) {
            Utils.logE(TAG, "onBind, mResContext is null");
            return null;
        }
        IBinder binder = ResPreDownloadServer.create(mResContext);
        // Stores the service before anything else is queued, so an unregister can later call
        // stopSelf.
        mResContext.setService(this);

        // Only queues the create, so binding returns before the native downloader exists. Client
        // calls queued after it run later on the same thread and therefore see the handle.
        mResContext.createTinyDownloader();

        return binder;
    }


    @Override
    public void onDestroy() {
        Utils.logD(TAG, "onDestroy");
        super.onDestroy();

        if (null != mResContext) {
            // Queues the native downloader's destroy, then shuts the executor down; messages
            // already queued still run.
            mResContext.onDestroy();
            mResContext = null;
        }
    }
}
