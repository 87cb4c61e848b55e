/*
 * Bound service that loads a native downloader library from a path saved in shared preferences,
 * then hands out a TouchTransmissionServer binder sharing one ResContextShare with the service.
 * onCreate builds that context only when the saved persist path is non-empty. In debug builds it
 * first refreshes the private .so copy, then loads whatever copy exists. onBind attaches the
 * service to the shared context, and onDestroy releases it.
 */
package com.privotix.unityplugin.res.share;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.CPUArch;
import com.privotix.unityplugin.Utile;

import java.io.File;

public class TouchTransmissionService extends Service {

    private static final String TAG = "Transmission-Service";
    private ResContextShare mResContext;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.logD(TAG, "onCreate");

        try {
            SharedPreferences sp = getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);
            String persistPath = sp.getString("__x__PersistPath_x__KEY__", "");
            // An empty or missing value stops setup here, so mResContext stays null and no library
            // is loaded.
            if (TextUtils.isEmpty(persistPath)) {
                Utils.logD(TAG, "onCreate, persistPath not found");
                return;
            }

            mResContext = new ResContextShare();
            mResContext.setPersistPath(persistPath);

            // 64 or 32 arch-dir
            String libName = "libhttp_downloader";
            String arch = CPUArch.getFolderName(this);
            // For persist path P and arch folder A the source is
            // P/dragon2017/assets/comlibs/A/libhttp_downloader.bytes; the target is
            // libhttp_downloader.so inside the private "libs" directory from getDir.
            String src = new StringBuilder(persistPath)
                    .append("/dragon2017/assets/comlibs/")
                    .append(arch).append("/")
                    .append(libName).append(".bytes").toString();
            String target = new StringBuilder(getDir("libs", ContextWrapper.MODE_PRIVATE).getAbsolutePath())
                    .append("/").append(libName).append(".so").toString();
            File srcFile = new File(src);
            File targetFile = new File(target);

            // 调试
            if (AppInfo.isDebugMode()) {
                Utils.logD(TAG, "src:" + src + " dst:" + target);

                if (srcFile.exists()) {
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    Utile.CopyFileWithBuffer(srcFile, targetFile, null);
                    Utils.logD(TAG, "onCreate, copy " + src + " to " + target);
                }
            }

            if (targetFile.exists()) {
                System.load(target);
                Utils.logD(TAG, "onCreate load libhttp_downloader success. ");
            } else {
                Utils.logD(TAG, "onCreate, libhttp_downloader not found. ");
            }
        } catch (Throwable th) {
            Utils.logE(TAG, "onCreate, Exception:" + th);
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Utils.logD(TAG, "onBind");

        // Return the interface
        TouchTransmissionServer ts = new TouchTransmissionServer(this, mResContext);
        // Every bind gets a new server object, all sharing this service's single mResContext; a
        // failure attaching the service is only logged and the binder is still returned.
        try {
            mResContext.setService(this);
        } catch (Throwable th) {
            Utils.logE(TAG, "onBind");
        }

        return ts;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.logD(TAG, "onDestroy");

        if (null != mResContext) {
            mResContext.onDestroy();
            mResContext = null;
        }
    }
}
