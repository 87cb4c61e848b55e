/*
 * Resolves and caches a writable directory for persistent data, preferring a path remembered in
 * shared preferences, then the app's external files directory, then internal files storage.
 * GetPersistentDataPath keeps the result in a static field, so later calls skip the lookup until
 * ClearPersistentDataPathCache empties it. The lookup needs a current activity from
 * ActivityInstanceManager. IsPathWriteable probes a directory by creating and deleting a marker
 * file.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class DeviceEnvironment {
    private static final String TAG = "DeviceEnvironment";
    /**
     * An empty string means no path is resolved yet; GetPersistentDataPath tests isEmpty on it, so
     * it must never be set to null.
     */
    private static String mPersistentDataPath = "";

    public static boolean checkSDCardStatus() {
        boolean sdCardStatusFlag = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            sdCardStatusFlag = true;
        }
        return sdCardStatusFlag;
    }

    /**
     * A null or empty path returns false, as does any throwable from the probe, such as a missing
     * directory; the error is logged only in debug mode.
     */
    public static boolean IsPathWriteable(String path){
        if(path == null || path.isEmpty()){
            return false;
        }
        try {
            final String file_second = "____x_y_z____";
            File check = new File(path, file_second);
            if (check.exists())
                check.delete();
            check.createNewFile();
            check.delete();
            return true;
        } catch (Throwable e){
            if (Utile.isDebug()) {
                Utile.LogError(TAG, e.toString());
            }
        }
        return false;
    }

    private static void SavePersistentDataPathToSharedPreferences(SharedPreferences sp, String key, String value) {
        if (sp == null) {
            return;
        }
        // Null or empty values are not saved, so an empty path is never remembered.
        if (key == null || value == null || key.isEmpty() || value.isEmpty()){
            return;
        }
        try{
            sp.edit().putString(key, value).apply();
        } catch (Throwable e){
            if (Utile.isDebug()) {
                Utile.LogError(TAG, e.toString());
            }
        }
    }

    public static void ClearPersistentDataPathCache(){
        mPersistentDataPath = "";
    }

    public static String GetPersistentDataPath() {
        if(!mPersistentDataPath.isEmpty()){
            return mPersistentDataPath;
        }
        final String key = "__x__PersistPath_x__KEY__";
        SharedPreferences sp = null;
        try {
            // If this lookup throws, sp stays null and the later save calls do nothing.
            sp = ActivityInstanceManager.GetCurrentActivity().getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);
            String preLocalPath = sp.getString(key, "");
            // A saved path is reused only while it still passes the write probe; otherwise
            // resolution falls through to external storage.
            if (preLocalPath.isEmpty() == false && IsPathWriteable(preLocalPath) == true) {
                mPersistentDataPath = preLocalPath;
                return mPersistentDataPath;
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, e.toString());
            }
        }
        try {
            // A null result from getExternalFilesDir throws here and falls through to internal
            // storage.
            String path = ActivityInstanceManager.GetCurrentActivity().getExternalFilesDir("").getAbsolutePath();
            if(!path.isEmpty() && IsPathWriteable(path) == true) {
                mPersistentDataPath = path;
                SavePersistentDataPathToSharedPreferences(sp, key, mPersistentDataPath);
                return mPersistentDataPath;
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, e.toString());
            }
        }
        // This last fallback is not probed and not inside a try, so an exception here reaches the
        // caller.
        mPersistentDataPath = ActivityInstanceManager.GetCurrentActivity().getFilesDir().getAbsolutePath();
        SavePersistentDataPathToSharedPreferences(sp, key, mPersistentDataPath);
        return mPersistentDataPath;
    }

    public static String GetPersistentAssetsDataPath() {
        // Appends a fixed subfolder with a trailing slash; the first call runs the full path
        // resolution.
        return (GetPersistentDataPath() + "/dragon2017/assets/");
    }

//------------------------native methods define----------------------

    public native static int NativeGetIL2CPPVersion();
    public native static int NativeGetCPUArchitecture();
}
