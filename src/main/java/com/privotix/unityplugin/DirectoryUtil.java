package com.privotix.unityplugin;

import java.io.File;
import java.io.IOException;

/**
 * File and directory helpers that throw on failure, so callers can retry (Utile.tryDeleteDirectory,
 * Utile.tryCopyDirectory).
 */
public class DirectoryUtil {
    public static void CopyFile(File srcFile, File dstFile) throws IOException {
        String error = Utile.CopyFileWithBuffer(srcFile, dstFile, null);
        if (!error.isEmpty()) {
            throw new IOException(error);
        }
    }

    /** Deletes a file, or a directory with all it holds. A path that does not exist is no error. */
    public static void DeleteDirectory(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                throw new IOException("cannot list " + file);
            }
            for (File child : children) {
                DeleteDirectory(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /** Copies srcPath (a file or a directory tree) to dstPath, overwriting what is there. */
    public static void CopyDirectory(File srcPath, File dstPath) throws IOException {
        if (srcPath.isDirectory()) {
            if (!dstPath.exists() && !dstPath.mkdirs()) {
                throw new IOException("cannot create " + dstPath);
            }
            String[] names = srcPath.list();
            if (names == null) {
                throw new IOException("cannot list " + srcPath);
            }
            for (String name : names) {
                CopyDirectory(new File(srcPath, name), new File(dstPath, name));
            }
        } else {
            CopyFile(srcPath, dstPath);
        }
    }
}
