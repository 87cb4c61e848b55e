/*
 * Serves a paged listing of the files under requested share folders to callers whose package
 * passes ShareVerifier, and answers a version handshake through call. A query names folders in
 * selectionArgs, and each folder must appear among the installed PAD folders or the paths the
 * registered ShareCallback supplies. Each folder is walked once, and its relative names and sizes
 * are cached per folder, so later pages come from memory. The cache for the requested folders is
 * dropped when a page reaches the end of the combined list. Paging is read from sortOrder as limit
 * and offset words.
 */
package com.talnero.sdkshare;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.sdkshare.utils.ShareFileUtils;
import com.talnero.sdkshare.utils.ShareLog;
import com.talnero.sdkshare.utils.SharePADUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ShareResourceContentProvider extends ContentProvider {
    private static final String TAG = "ShareResourceProvider";
    /**
     * Default projection and the upper bound on projection length; only these two column names can
     * be filled.
     */
    private static final String[] COLUMNS = { DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_SIZE };

    /**
     * Per-folder caches, keyed by the folder path as passed in selectionArgs; both lists for one
     * key are index-aligned, so name i has size i.
     */
    private HashMap<String, List<String>> mCachePath = new HashMap<String, List<String>>();
    private HashMap<String, List<Long>> mCacheSize = new HashMap<String, List<Long>>();

    public static final String EXTRA_VER_NAME = "ver_name";
    public static final String EXTRA_VER_CODE = "ver_code";

    public static final String EXTRA_SHARE_FOLDER_INFO_VER = "share_folder_info_ver_code";

    /** call way */
    public static final String METHOD_CHECK_CALLER_INFO = "checkCallerInfo";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Synchronized because the cache maps are read and filled across paging calls, and provider
     * queries can arrive on several binder threads at once.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String packageName = getCallingPackage();
        boolean verify = ShareVerifier.checkCaller(getContext(), packageName);
        if (!verify) {
            ShareLog.E(TAG, "query Calling package " + packageName + " signature verification fail");
            return null;
        }

        if (selectionArgs == null || selectionArgs.length == 0) {
            ShareLog.I(TAG, "query selectionArgs is empty!");
            return null;
        }

        String[] proj = projection != null ? projection : COLUMNS;

        int colNum = proj.length;
        // A projection longer than the known columns is refused here; unknown names inside a
        // shorter one are only caught while rows are built.
        if (colNum > COLUMNS.length) {
            ShareLog.I(TAG, "query projection incorrect : " + proj);
            return null;
        }

        List<String> resourcePaths = new ArrayList<String>();
        Collection<String> paths = SharePADUtils.getInstalledPADFolderPath(getContext());
        if (paths != null && !paths.isEmpty()) {
            resourcePaths.addAll(paths);
        }

        List<String> callbackPaths = ShareCallbackHolder.getCallback().onPrepareShareFiles();
        if (callbackPaths != null && !callbackPaths.isEmpty()) {
            resourcePaths.addAll(callbackPaths);
        }

        ShareLog.I(TAG, "query all resourcePaths : " + resourcePaths);

        List<String> fileNameList = new ArrayList<String>();
        List<Long> fileSizeList = new ArrayList<Long>();

        // Folders not in the allowed set are skipped, so only listed locations are ever walked;
        // names from several folders are concatenated in request order.
        for (String arg : selectionArgs) {
            if (!resourcePaths.contains(arg)) {
                ShareLog.I(TAG, "query resourcePaths not contain selectionArg : " + arg);
                continue;
            }

            List<String> pathList = mCachePath.get(arg);
            List<Long> sizeList = mCacheSize.get(arg);
            // A missing or empty cache entry triggers a fresh walk, so an empty folder is
            // rescanned on every query. A path that is not a directory caches empty lists.
            if (pathList == null || sizeList == null
                    || pathList.isEmpty() || sizeList.isEmpty()) {
                sizeList = new ArrayList<Long>();
                pathList = new ArrayList<String>();
                File file = new File(arg);
                if (file.isDirectory()) {
                    List<String> allFileList = ShareFileUtils.listAllFilesForDir(file, sizeList);
                    if (allFileList != null && !allFileList.isEmpty()) {
                        for (String str : allFileList) {
                            // Strips the folder prefix so names are relative: arg /a/b with file
                            // /a/b/c/d.txt gives /c/d.txt.
                            pathList.add(str.substring(arg.length()));
                        }
                    }
                }
                mCachePath.put(arg, pathList);
                mCacheSize.put(arg, sizeList);
            }

            fileNameList.addAll(pathList);
            fileSizeList.addAll(sizeList);
        }

        Pair<Integer, Integer> pair = parseStartAndOffset(sortOrder, fileNameList.size());
        if (pair == null) {
            return null;
        }

        // Once start plus count reaches the end, as with start 20 and count 5 of 25, the caches
        // for these folders are cleared so the next listing rereads the disk. With no sortOrder
        // the whole list is one page, so the cache is dropped right away.
        if (pair.first + pair.second == fileNameList.size()) {
            // The last page has been served, so the cached listings are dropped
            for (String arg : selectionArgs) {
                mCachePath.remove(arg);
                mCacheSize.remove(arg);
            }
        }

        // Capacity is the page size; each row takes its values in projection order from the same
        // index i of the name and size lists.
        MatrixCursor cursor = new MatrixCursor(proj, pair.second);
        ShareLog.I(TAG, "query start : " + pair.first + " count : " + pair.second + "sort : " + sortOrder);
        for (int i = pair.first; i < pair.first + pair.second; ++i) {
            List<Object> objects = new ArrayList<Object>();
            for (String s : proj) {
                if (TextUtils.equals(s, DocumentsContract.Document.COLUMN_DISPLAY_NAME)) {
                    objects.add(fileNameList.get(i));
                } else if (TextUtils.equals(s, DocumentsContract.Document.COLUMN_SIZE)) {
                    objects.add(fileSizeList.get(i));
                } else {
                    ShareLog.I(TAG, "project value error!" + proj);
                    // An unknown column aborts the whole query with null, even after some rows
                    // were added.
                    return null;
                }
            }
            cursor.addRow(objects.toArray());
        }
        return cursor;
    }

    /**
     * @return First start, Second count
     */
    private Pair<Integer, Integer> parseStartAndOffset(String sortOrder, int total) {
        // Returns null for a one-word sortOrder, a negative limit or offset, or an offset at or
        // past total; a non-numeric value after a keyword is ignored. Keywords are checked only at
        // even positions, so words must come as keyword-value pairs.
        int start = 0, length = total;

        if (!TextUtils.isEmpty(sortOrder)) {
            String[] parts = sortOrder.split(" ");
            if (parts == null || parts.length <= 1) {
                ShareLog.I(TAG, "query sort order is error");
                return null;
            }
            int partNum = parts.length;
            for (int i = 0; i < partNum; ++i, ++i) {
                String part = parts[i].toLowerCase();
                if (part.equals("limit") && i + 1 <= partNum) {
                    try {
                        length = Integer.parseInt(parts[i + 1]);
                    } catch (Exception e) {
                        continue;
                    }
                    if (length < 0) {
                        ShareLog.I(TAG, "query sort order length error! length : " + length);
                        return null;
                    }
                }
                if (part.equals("offset") && i + 1 <= partNum) {
                    try {
                        start = Integer.parseInt(parts[i + 1]);
                    } catch (Exception e) {
                        continue;
                    }
                    if (start < 0) {
                        ShareLog.I(TAG, "query sort order start error! start : " + start);
                        return null;
                    }
                    if (start >= total) {
                        ShareLog.I(TAG, "query sort order start error! start : " + start + " total : " + total);
                        return null;
                    }
                }
            }
        } else {
            start = 0;
            length = total;
        }

        // Clips the count to what remains: for total 25, "limit 10 offset 20" gives start 20 and
        // count 10, clipped to 5, so the pair is (20, 5).
        length = (length > total - start) ? (total - start) : length;
        return Pair.create(start, length);
    }

    /**
     * Writes are not supported: insert, delete and update change nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * Applies the same caller check as query, then answers only checkCallerInfo with the version
     * code and name; the folder-info version reuses VERSION_CODE. Any other method gets null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String packageName = getCallingPackage();
        boolean verify = ShareVerifier.checkCaller(getContext(), packageName);
        if (!verify) {
            ShareLog.E(TAG, "call Calling package " + packageName + " signature verification fail");
            return null;
        }

        if (method.equals(METHOD_CHECK_CALLER_INFO)) {
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_VER_CODE, ShareConstants.VERSION_CODE);
            bundle.putString(EXTRA_VER_NAME, ShareConstants.VERSION_NAME);
            bundle.putInt(EXTRA_SHARE_FOLDER_INFO_VER, ShareConstants.VERSION_CODE);
            return bundle;
        }

        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
