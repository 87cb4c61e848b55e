package com.privotix.unityplugin;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads files packed in the APK's assets, through the AssetManager the launcher sets.
 */
public class FileUtile {
    private static final String TAG = "FileUtile";
    private static AssetManager sAssetManager;

    public static void SetAssetManager(AssetManager assetManager) {
        sAssetManager = assetManager;
    }

    public static boolean IsFileExist(String assetPath) {
        try (InputStream in = sAssetManager.open(assetPath)) {
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** The asset's size in bytes, or 0 when it cannot be read. */
    public static long GetFileSize(String assetPath) {
        try (AssetFileDescriptor fd = sAssetManager.openFd(assetPath)) {
            return fd.getLength();
        } catch (Throwable compressed) {
            // A compressed asset has no file descriptor: count its bytes instead.
            try (InputStream in = sAssetManager.open(assetPath)) {
                long size = 0;
                byte[] buf = new byte[16384];
                int len;
                while ((len = in.read(buf)) != -1) {
                    size += len;
                }
                return size;
            } catch (Throwable e) {
                Log.e(TAG, "GetFileSize, " + assetPath + ", Throwable: " + e);
                return 0;
            }
        }
    }

    /** The asset's bytes, or null when it cannot be read. */
    public static byte[] ReadFile(String assetPath) {
        try (InputStream in = sAssetManager.open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (Throwable e) {
            Log.e(TAG, "ReadFile, " + assetPath + ", Throwable: " + e);
            return null;
        }
    }
}
