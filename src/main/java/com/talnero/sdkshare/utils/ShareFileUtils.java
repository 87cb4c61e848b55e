/*
 * Recursively walks a directory tree and returns the absolute paths of its regular files,
 * optionally collecting each file's size into a caller-supplied list in the same order. One filter
 * screens every entry, skipping names ending in COPY_TEMP_SUFFIX and deferring the rest to the
 * shared callback's acceptFile, so a rejected directory is never descended into.
 */
package com.talnero.sdkshare.utils;

import com.talnero.sdkshare.ShareCallbackHolder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * FileUtils
 */
public class ShareFileUtils {

    /**
     * list all files in directory
     *
     * @return String path list
     */
    public static List<String> listAllFilesForDir(File file) {
        return listAllFilesForDir(file, null);
    }

    /**
     * A null root yields null rather than an empty list; a non-null sizes list gets one length
     * appended per returned path, after any entries it already held.
     */
    public static List<String> listAllFilesForDir(File file, List<Long> sizes) {
        if (file == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        listDirInner(file, files);
        List<String> paths = new ArrayList<>();
        for (File innerFile : files) {
            paths.add(innerFile.getAbsolutePath());
            if (sizes != null) {
                sizes.add(innerFile.length());
            }
        }
        return paths;
    }

    private static void listDirInner(File file, List<File> result) {
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().endsWith(ShareFileUtils.COPY_TEMP_SUFFIX)) {
                    return false;
                }
                return ShareCallbackHolder.getCallback().acceptFile(pathname);
            }
        });

        // listFiles returns null when the path is not a readable directory, so such a root simply
        // contributes no files.
        if (files != null) {
            for (File childFile : files) {
                if (childFile.isDirectory()) {
                    listDirInner(childFile, result);
                } else {
                    result.add(childFile);
                }
            }
        }
    }

    public static final String COPY_TEMP_SUFFIX = ".sitmp";
}
