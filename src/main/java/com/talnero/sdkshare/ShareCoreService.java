/*
 * Runs a bound service through which a peer app that passes ShareVerifier's signature check
 * exchanges resource folders with this app over content URIs. The binder is chosen once in
 * onCreate: it either serves real requests or, when sharing is disabled, a subclass that reports
 * nothing and forbids import. As sender, it lists shared directories from SharePADUtils and the
 * registered callback and grants the caller read access to their URIs; onDestroy revokes those
 * grants. As receiver, it pages file names out of the caller's provider and streams each file into
 * a temp file that is renamed into place, using a worker pool for larger folders and stopping at
 * the first failure.
 */
package com.talnero.sdkshare;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.weltara.sdk.shareit.share.ShareItShare;
import com.weltara.sdk.shareit.share.ShareItShareHelp;
import com.talnero.sdkshare.utils.ShareCommonUtils;
import com.talnero.sdkshare.utils.ShareFileUtils;
import com.talnero.sdkshare.utils.ShareLog;
import com.talnero.sdkshare.utils.SharePADUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareCoreService extends Service {
    private static final String TAG = "ShareCoreService";

    /**
     * Set to the service itself in onCreate; binder methods use it for the package name,
     * shared-path lookups and URI grants.
     */
    private Context mContext;
    /**
     * Chosen once per service instance; onBind hands this same binder to every client.
     */
    private ShareConnection mShareConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
        ShareItShare.onServiceCreate(this);
        // Enablement is read only here, so a change after creation takes effect only with a new
        // service instance; the disabled binder answers without touching any files.
        mShareConnection = ShareItShare.isEnable(this) ? new ShareConnection() : new EmptyShareConnection();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mShareConnection;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Revocation runs only when a calling package can be resolved; if none is found, earlier
        // grants are left as they are.
        String callerPkg = ShareCommonUtils.getCallingPackage(mContext);

        if (!TextUtils.isEmpty(callerPkg)) {
            // Rebuilds the same combined path list used when granting, so a path is revoked only
            // if the sources still return it now.
            Collection<String> padShareFiles = SharePADUtils.getInstalledPADFolderPath(mContext);
            List<String> allFilePath = ShareCallbackHolder.getCallback().onPrepareShareFiles();
            List<String> shareFiles = new ArrayList<String>();
            if (padShareFiles != null) {
                shareFiles.addAll(padShareFiles);
            }
            if (allFilePath != null) {
                shareFiles.addAll(allFilePath);
            }

            for (String file : shareFiles) {
                // Both branches build URIs under the <package>.SDKShare authority used for the
                // grants. From API 26 a revoke can target just the calling package; older releases
                // only have the global revoke, which removes the read grant from every app holding
                // that URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Uri uri = ShareProvider.getUriForFile(mContext, mContext.getPackageName() + ".SDKShare", new File(file));
                    mContext.revokeUriPermission(callerPkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Uri uri = ShareProvider.getUriForFile(mContext, mContext.getPackageName() + ".SDKShare", new File(file));
                    mContext.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
    }

    /**
     * Binder implementation. Every method except getShareAppInfo first checks the caller's
     * signature and returns null or false when the check fails.
     */
    class ShareConnection extends IShareConnection.Stub {
        /**
         * Number of workers in each copy pool, and the upper bound returned by computeThreadCount.
         */
        private static final int THREAD_NUMBER = 5;

        /**
         * Answers without a caller check. If the package lookup fails, the version name and code
         * fall back to "" and 0.
         */
        @Override
        public ShareAppInfo getShareAppInfo() throws RemoteException {
            String packageName = mContext.getPackageName();
            PackageManager pm = getPackageManager();
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = "";
            int versionCode = 0;
            if (info != null) {
                versionName = info.versionName;
                versionCode = info.versionCode;
            }
            return new ShareAppInfo(packageName, "1.0.2", 2L, versionName, versionCode);
        }

        /**
         * Sender side: builds one entry per non-empty shared directory, SharePADUtils folders
         * first and then callback paths, each stamped with the caller's share-info version.
         * shareType is not consulted.
         */
        @Override
        public List<ShareFolderInfo> getShareFolderList(int shareType) throws RemoteException {
            String callerPkg = ShareCommonUtils.getCallingPackage(mContext);
            if (!ShareVerifier.checkCaller(mContext, callerPkg)) {
                ShareLog.E(TAG, "Calling package " + callerPkg + " signature verification fail");
                return null;
            }

            List<ShareFolderInfo> shareFolderInfos = new ArrayList<ShareFolderInfo>();
            // The version is read from the caller's own provider and defaults to 1.
            int remoteVerCode = getRemoteShareInfoVersion(callerPkg);
            Collection<String> padShareFiles = SharePADUtils.getInstalledPADFolderPath(mContext);
            getShareFolders(padShareFiles, shareFolderInfos, remoteVerCode);

            List<String> allFilePath = ShareCallbackHolder.getCallback().onPrepareShareFiles();
            getShareFolders(allFilePath, shareFolderInfos, remoteVerCode);

            for (ShareFolderInfo info : shareFolderInfos) {
                // The prefix grant covers every URI below the folder's base URI, so the files
                // listed in the entry need no grants of their own.
                mContext.grantUriPermission(callerPkg, Uri.parse(info.getBaseUri())
                        , Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            }

            return shareFolderInfos;
        }

        /**
         * Returns true only if at least one URI was granted. A null list grants prefix read access
         * to every shared path. Otherwise a requested entry is granted only when it equals a
         * shared path string exactly, so a file inside a shared folder, or the same path with a
         * trailing slash, gets nothing.
         */
        @Override
        public boolean grantReadPermission(List<String> files) throws RemoteException {
            String callerPkg = ShareCommonUtils.getCallingPackage(mContext);
            if (!ShareVerifier.checkCaller(mContext, callerPkg)) {
                ShareLog.E(TAG, "Calling package " + callerPkg + " signature verification fail");
                return false;
            }

            Collection<String> padShareFiles = SharePADUtils.getInstalledPADFolderPath(mContext);
            List<String> allFilePath = ShareCallbackHolder.getCallback().onPrepareShareFiles();
            List<String> shareFiles = new ArrayList<String>();
            if (padShareFiles != null) {
                shareFiles.addAll(padShareFiles);
            }
            if (allFilePath != null) {
                shareFiles.addAll(allFilePath);
            }

            boolean result = false;
            if (files == null) {
                for (String file : shareFiles) {
                    Log.d(TAG, "grantUriPermission all : " + file);
                    Uri uri = ShareProvider.getUriForFile(mContext, mContext.getPackageName() + ".SDKShare", new File(file));
                    mContext.grantUriPermission(callerPkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    result = true;
                }
            } else {
                for (String file : files) {
                    if (shareFiles.contains(file)) {
                        Log.d(TAG, "grantUriPermission : " + file);
                        Uri uri = ShareProvider.getUriForFile(mContext, mContext.getPackageName() + ".SDKShare", new File(file));
                        mContext.grantUriPermission(callerPkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * Appends to shareFolderInfos in place. A path that is not a directory, or whose recursive
         * listing is empty, adds no entry.
         */
        private void getShareFolders(Collection<String> padShareFiles, List<ShareFolderInfo> shareFolderInfos, int shareInfoVersionCode) {
            if (padShareFiles != null && padShareFiles.size() > 0) {
                for (String padShareFile : padShareFiles) {
                    List<String> files = new ArrayList<String>();
                    File shareFile = new File(padShareFile);
                    if (shareFile.isDirectory()) {
                        List<String> allFileList = ShareFileUtils.listAllFilesForDir(shareFile);
                        if (allFileList != null && allFileList.size() != 0) {
                            files.addAll(allFileList);
                        }
                    }

                    if (files.size() > 0) {
                        // The base URI points at the directory itself; with the prefix grant it
                        // reaches every listed file.
                        shareFolderInfos.add(new ShareFolderInfo(padShareFile, 0, files.size(), files,
                                ShareProvider.getUriForFile(mContext, mContext.getPackageName() + ".SDKShare", shareFile).toString(), shareInfoVersionCode));
                    }
                }
            }
        }

        /**
         * Receiver side: after verification it marks this app as recipient. Callers that report
         * share-info version 2 or higher get the streaming copy; version 1, or a failed version
         * query, leads to the placeholder-file path.
         */
        @Override
        public List<ShareFolderInfo> writeReceivedFolder(List<ShareFolderInfo> shareFolderInfos, int shareType) throws RemoteException {
            String callerPkg = ShareCommonUtils.getCallingPackage(mContext);
            if (!ShareVerifier.checkCaller(mContext, callerPkg)) {
                ShareLog.E(TAG, "Calling package " + callerPkg + " signature verification fail");
                return null;
            }

            ShareItShareHelp.setAsRecipient(mContext);
            int shareInfoVersionCode = getRemoteShareInfoVersion(callerPkg);
            if (shareInfoVersionCode > 1) {
                return writeReceivedFolder(shareFolderInfos, callerPkg, shareType);
            } else {
                return writeReceivedFolderOld(shareFolderInfos, callerPkg);
            }
        }

        /**
         * One AtomicBoolean is shared by every folder and copy task. After the first failure the
         * remaining files are skipped, the loop breaks, and neither the failing folder nor any
         * later folder is added to the result. Folders whose file list stays null are skipped.
         * Each returned entry carries an empty file list. Returns null when nothing was added, for
         * example on empty input.
         */
        @SuppressWarnings("unchecked")
        private List<ShareFolderInfo> writeReceivedFolder(List<ShareFolderInfo> shareFolderInfos, String callerPkg, int shareType) throws RemoteException {
            ShareLog.I(TAG, "writeReceivedFolder  called! flags : " + shareType);
            List<ShareFolderInfo> resultFolderList = new ArrayList<ShareFolderInfo>();

            AtomicBoolean hasCrash = new AtomicBoolean(false);

            if (shareFolderInfos != null && !shareFolderInfos.isEmpty()) {
                for (ShareFolderInfo folderInfo : shareFolderInfos) {
                    String filePathBase = folderInfo.getFolderPath();
                    if (!TextUtils.isEmpty(filePathBase) && filePathBase.contains("Android/data")) {
                        // getExternalFilesDir creates this app's external files directory on
                        // demand, before mkdirs runs on the target path.
                        getExternalFilesDir("");
                    }
                    File baseFile = new File(filePathBase);
                    if (!baseFile.exists()) {
                        boolean mkResult = baseFile.mkdirs();
                        ShareLog.I(TAG, "writeReceivedFolder : " + filePathBase + " " + mkResult);
                    }
                    // Fills the folder's file list from the caller's provider, using its declared
                    // file count. Names are appended to whatever list the info already holds.
                    readFileListFromProvider(folderInfo, null, callerPkg);
                    Uri baseUri = Uri.parse(folderInfo.getBaseUri());

                    if (folderInfo.getFileList() == null) {
                        continue;
                    }
                    if (folderInfo.getFileList().isEmpty()) {
                        resultFolderList.add(new ShareFolderInfo(folderInfo.getFolderPath(), new ArrayList<String>(), folderInfo.getBaseUri(), folderInfo.getVersion()));
                    } else {
                        // The computed value only selects single-threaded or pooled copying; the
                        // pool always has THREAD_NUMBER workers.
                        long threadCount = computeThreadCount(folderInfo);

                        ShareLog.I(TAG, "writeReceivedFolder threadCount : " + threadCount);
                        if (threadCount <= 1) {
                            doCopyFileSingleThread(baseUri, folderInfo.getFileList(), filePathBase, hasCrash);
                        } else {
                            doCopyFileFixedThread(baseUri, folderInfo.getFileList(), filePathBase, hasCrash);
                        }

                        if (hasCrash.get()) {
                            break;
                        }
                        ShareLog.I(TAG, "writeReceivedFolder  end : " + filePathBase);
                        resultFolderList.add(new ShareFolderInfo(folderInfo.getFolderPath(), new ArrayList<String>(), folderInfo.getBaseUri(), folderInfo.getVersion()));
                    }
                }
            }

            return resultFolderList.isEmpty() ? null : resultFolderList;
        }

        /**
         * Copies in list order on the binder thread. An IOException sets the shared flag, and the
         * next iteration returns, so files after the failing one are not copied. Runtime
         * exceptions are not caught and propagate to the binder call.
         */
        private void doCopyFileSingleThread(Uri baseUri, List<String> filePathList, String parent, AtomicBoolean hasCrash) {
            if (filePathList != null && !filePathList.isEmpty()) {
                for (String child : filePathList) {
                    try {
                        if (hasCrash.get()) {
                            return;
                        }
                        doCopyFile(parent, baseUri, child);
                    } catch (IOException e) {
                        hasCrash.set(true);
                    }
                }
            }
        }

        /**
         * Submits one CopyTask per file to a new pool and waits on a latch sized to the list.
         * Files skipped after a failure count the latch down here, and each task counts down in
         * its finally block, so await returns once every entry is accounted for.
         */
        private void doCopyFileFixedThread(Uri baseUri, List<String> filePathList, String parent, AtomicBoolean hasCrash) {
            ShareLog.I(TAG, "Calling doCopyFileFixThread()");
            if (filePathList != null && !filePathList.isEmpty()) {
                ExecutorService executor = Executors.newFixedThreadPool(THREAD_NUMBER);
                CountDownLatch count = new CountDownLatch(filePathList.size());

                for (String fileName : filePathList) {
                    if (hasCrash.get()) {
                        count.countDown();
                        continue;
                    }
                    executor.execute(new CopyTask(parent, baseUri, fileName, count, hasCrash));
                }
                // shutdown lets queued tasks finish but accepts no new ones, so the pool's threads
                // end after the last task.
                executor.shutdown();

                try {
                    // On interruption the method stops waiting and returns, while queued tasks may
                    // still be running.
                    count.await();
                } catch (InterruptedException ignore) {
                }
                ShareLog.I(TAG, "Calling doCopyFileByThread() end");
            }
        }

        /**
         * Copies one file on a pool thread. It catches Throwable rather than only IOException, so
         * any error marks the whole batch failed and is logged.
         */
        private class CopyTask implements Runnable {
            private String mParent;
            private Uri mBaseUri;
            private String mChild;
            private CountDownLatch mCount;
            private AtomicBoolean hasCrash;

            public CopyTask(String parent, Uri baseUri, String child, CountDownLatch count, AtomicBoolean hasCrash) {
                mParent = parent;
                mBaseUri = baseUri;
                mChild = child;
                mCount = count;
                this.hasCrash = hasCrash;
            }

            @Override
            public void run() {
                try {
                    // A task that starts after another has failed skips its copy but still counts
                    // the latch down.
                    if (hasCrash.get()) {
                        return;
                    }
                    doCopyFile(mParent, mBaseUri, mChild);
                } catch (Throwable throwable) {
                    hasCrash.set(true);
                    ShareLog.E(TAG, "", throwable);
                } finally {
                    mCount.countDown();
                }
            }
        }

        /**
         * Copies one child from baseUri into path. It refuses when import is forbidden or the
         * resolved target lies outside path. If the target already exists, it deletes the source
         * entry and returns. Otherwise it streams into a ".sitmp" sibling, rechecks the forbid
         * flag, renames into place, removes a cached copy and deletes the source entry. Any
         * IOException deletes the temp file and is rethrown.
         */
        private void doCopyFile(String path, Uri baseUri, String child) throws IOException {
            File tempFile = null;

            // A separator is added only when child lacks a leading one: "/data/x" with "a/b.png"
            // or "/a/b.png" both give "/data/x/a/b.png".
            String filePath = path + (child.startsWith("/") ? "" : "/") + child;
            if (TextUtils.isEmpty(filePath)) {
                throw new IOException("path is empty!");
            }
            if (ShareCallbackHolder.getCallback().isForbidImport()) {
                throw new IOException("forbid import, exit and delete all resources!");
            }
            File targetFile = new File(filePath);
            // Comparing canonical paths catches ".." segments and symlinks that would resolve to a
            // location outside path.
            if (!isInsideFolder(new File(path), targetFile)) {
                throw new IOException("file is outside of folder! child : " + child);
            }
            File parent = targetFile.getParentFile();

            if (parent != null) {
                parent.mkdirs();
            }
            // The leading slash is stripped so the child is appended as a relative path below
            // baseUri.
            Uri uri = Uri.withAppendedPath(baseUri, child.startsWith("/") ? child.substring(1) : child);

            // An existing target counts as already received and is never overwritten. The source
            // entry is still deleted, and any exception from that delete is ignored.
            if (targetFile.exists()) {
                ShareLog.I(TAG, "file exist already, " + targetFile);
                try {
                    getContentResolver().delete(uri, null, null);
                } catch (Exception ignore) {
                }
                return;
            }

            ReadableByteChannel in = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            FileChannel fileChannel = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                in = Channels.newChannel(inputStream);
                // Writing under a temp name means the target name appears only after a complete
                // copy and a successful rename.
                tempFile = new File(parent, targetFile.getName() + ".sitmp");

                if (tempFile.exists()) {
                    tempFile.delete();
                }
                fos = new FileOutputStream(tempFile);
                fileChannel = fos.getChannel();
                // Uses a 4 KB buffer. The inner loop repeats the write because a single
                // FileChannel.write may not drain the buffer.
                ByteBuffer bytebuffer = ByteBuffer.allocate(1024 * 4);
                while (in.read(bytebuffer) != -1) {
                    bytebuffer.flip();
                    while (bytebuffer.hasRemaining()) {
                        fileChannel.write(bytebuffer);
                    }
                    bytebuffer.clear();
                }
                // Checked again after the transfer, so an import forbidden mid-copy leaves no
                // target file; the catch block then deletes the temp copy.
                if (ShareCallbackHolder.getCallback().isForbidImport()) {
                    throw new IOException("forbid import, exit and delete all resources!");
                }
                if (!tempFile.exists()) {
                    throw new IOException("copy to temp file failed! tempFile : " + tempFile);
                }
                if (!tempFile.renameTo(targetFile)) {
                    throw new IOException("rename temp file to target file failed! tempFile : " + tempFile.getAbsolutePath() + " target file : " + targetFile.getAbsolutePath());
                }
                // The cache location is <external files dir>/shareit_import/<last name of
                // path>/<child>. A leftover copy there is removed once the real file is in place.
                File parentFile = new File(getExternalFilesDir(""), "/shareit_import/" + new File(path).getName());
                File cacheFile = new File(parentFile, child);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                // The source entry in the caller's provider is deleted only after a successful
                // rename.
                getContentResolver().delete(uri, null, null);
            } catch (IOException e) {
                // tempFile is still null if opening the input failed, in which case nothing was
                // written locally.
                if (tempFile != null) {
                    try {
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    } catch (Throwable ignore) {
                    }
                }
                ShareLog.E(TAG, "writeReceivedFolder " + uri, e);
                throw e;
            } finally {
                // All four stream and channel objects are closed on both success and failure.
                ShareCommonUtils.close(inputStream);
                ShareCommonUtils.close(in);
                ShareCommonUtils.close(fos);
                ShareCommonUtils.close(fileChannel);
            }
        }

        /**
         * Appends a separator to the canonical base before the prefix test. So "/data/x" accepts
         * "/data/x/a", but rejects the sibling "/data/xy/a" and the folder "/data/x" itself.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }

        /**
         * True when any segment, split on '/' or '\', is exactly "..". So "a/../b" matches, while
         * "a..b" and "..a" do not.
         */
        private boolean hasParentSegment(String child) {
            for (String segment : child.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Uses one thread for up to 10 files, otherwise count/10 + 1 capped at THREAD_NUMBER: 25
         * files give 3, and 100 give min(11, 5) = 5. The count is the declared file count, not the
         * list size.
         */
        private long computeThreadCount(ShareFolderInfo shareInfos) {

            long count = shareInfos.getFileCount();
            if (count <= 10) {
                return 1;
            } else {
                return Math.min(count / 10 + 1, THREAD_NUMBER);
            }
        }

        @SuppressWarnings("unchecked")
        private List<ShareFolderInfo> writeReceivedFolderOld(List<ShareFolderInfo> shareFolderInfos, String callerPkg) throws RemoteException {
            ShareLog.I(TAG, "writeReceivedFolderOld  called!");
            if (shareFolderInfos != null && !shareFolderInfos.isEmpty()) {
                for (ShareFolderInfo folderInfo : shareFolderInfos) {
                    String target = folderInfo.getFolderPath();
                    if (!TextUtils.isEmpty(target) && target.contains("Android/data")) {
                        getExternalFilesDir("");
                    }
                    File parent = new File(target);
                    if (!parent.exists()) {
                        boolean mkResult = parent.mkdirs();
                        ShareLog.I(TAG, "writeReceivedFolder22 : " + target + " " + mkResult);
                    }

                    if (folderInfo.getFileList() == null || folderInfo.getFileList().isEmpty()) {
                        continue;
                    }
                    for (String child : folderInfo.getFileList()) {
                        // Null names and names with a ".." segment are logged and skipped. This is
                        // this path's only guard on where files land.
                        if (child == null || hasParentSegment(child)) {
                            Log.w(TAG, "writeReceivedFolder, invalid file name : " + child);
                            continue;
                        }
                        // Plain concatenation: a child starting with '/' lands inside target,
                        // while "a.bin" under "/data/x" gives "/data/xa.bin".
                        String filePath = target + child;
                        if (TextUtils.isEmpty(filePath)) {
                            continue;
                        }
                        File targetFile = new File(filePath);
                        // An existing file is deleted and recreated empty, so its earlier content
                        // is lost.
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }

                        File targetParentFile = targetFile.getParentFile();
                        if (targetParentFile != null) {
                            targetParentFile.mkdirs();
                        }

                        try {
                            // A createNewFile failure is only logged, and the loop moves on to the
                            // next name.
                            targetFile.createNewFile();
                        } catch (IOException e) {
                            Log.w(TAG, "writeReceivedFolder", e);
                            e.printStackTrace();
                        }
                    }
                }
            }
            String sdkShareAuthorities = mContext.getPackageName() + ".SDKShare";
            String path = "content://" + sdkShareAuthorities + "/sdkshare";
            Uri uri = Uri.parse(path);
            mContext.grantUriPermission(callerPkg, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            return shareFolderInfos;
        }

        /**
         * @return file count
         */
        private long readFileListByPage(ShareFolderInfo folderInfo, List<Long> sizes, String callerPkg, long start, long size) {
            // Stays -1 when the cursor is null or empty, a needed column is missing, or any
            // exception occurs, including a null file list. The caller treats -1 as the end of
            // paging.
            long count = -1;
            Cursor query = null;
            try {
                String id = start + "";
                // Paging rides in the sortOrder argument and the folder path is the only selection
                // argument; both rely on the caller's provider to interpret them. The second page
                // of 1000 sends "limit 1000 offset 1000".
                String limitStr = "limit " + size + " offset " + id;
                String[] projection;
                // The size column is requested only when a list for sizes is passed; the one
                // caller in this service passes null.
                if (sizes == null) {
                    projection = new String[]{OpenableColumns.DISPLAY_NAME};
                } else {
                    projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
                }
                query = getContentResolver().query(
                        Uri.parse("content://" + callerPkg + ".GameResourceContentProvider/"),
                        projection, null, new String[]{folderInfo.getFolderPath()}, limitStr);
                if (query != null && query.moveToFirst()) {
                    long start1 = System.currentTimeMillis();
                    do {
                        int columnIndex = query.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (columnIndex == -1) {
                            Log.w(TAG, "readFileListByPage, OpenableColumns.DISPLAY_NAME not exist");
                            return count;
                        }

                        String fileName = query.getString(columnIndex);
                        if (sizes != null) {
                            int sizeIndex = query.getColumnIndex(OpenableColumns.SIZE);
                            if (sizeIndex == -1) {
                                Log.w(TAG, "readFileListByPage, OpenableColumns.SIZE not exist");
                                return count;
                            }
                            // Sizes and names are appended in the same order, so their indexes
                            // line up.
                            sizes.add(query.getLong(sizeIndex));
                        }
                        folderInfo.getFileList().add(fileName);
                    } while (query.moveToNext());
                    Log.d(TAG, folderInfo.getFolderPath() + " count : " + query.getCount() + " duration : " + (System.currentTimeMillis() - start1));
                    // The row count of this page, which the caller adds to its offset.
                    count = query.getCount();
                } else {
                    Log.w(TAG, "no data read from cursor!");
                }
            } catch (Exception e) {
                ShareLog.E(TAG, "query content from provider failed!", e);
            } finally {
                if (query != null) {
                    query.close();
                }
            }

            return count;
        }

        /**
         * Reads up to 1000 names per page until start reaches the declared count; 2500 files are
         * read as 1000, 1000 and 500. A failed or empty page ends the loop early and leaves a
         * partial list. Nothing is read when the count is 0 or less.
         */
        private void readFileListFromProvider(ShareFolderInfo folderInfo, List<Long> sizes, String callerPkg) {
            if (folderInfo == null || folderInfo.getFileCount() <= 0) {
                Log.w(TAG, "SDKShare fileInfo is null or empty.");
                return;
            }

            long start = 0;
            long totalCount = folderInfo.getFileCount();
            do {
                long count = readFileListByPage(folderInfo, sizes, callerPkg, start, Math.min(1000L, totalCount - start));
                if (count == -1) {
                    break;
                }
                start += count;
                Log.d(TAG, "readFileListFromProvider completed, " + start + " count : " + count);
            } while (start != totalCount);

            Log.d(TAG, "readFileListFromProvider completed, " + start + " totalCount : " + totalCount);
        }

        /**
         * Queries every column for uri and returns SIZE from the first row. Returns -1 when the
         * cursor is empty, the column is absent or the query throws.
         */
        private long getSize(Uri uri) {
            long size = -1;
            Cursor query = null;
            try {
                query = getContentResolver().query(uri, null, null, null, null);
                if (query != null && query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex(OpenableColumns.SIZE);
                    if (columnIndex == -1) {
                        Log.w(TAG, "getSize, OpenableColumns.SIZE not exist");
                        return -1;
                    }

                    size = query.getLong(columnIndex);
                }
            } catch (Exception ignore) {
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            return size;
        }

        /**
         * Calls "checkCallerInfo" on the caller's provider to learn its share-info version. A null
         * bundle, a missing key or any exception yields 1, which routes writes to
         * writeReceivedFolderOld.
         */
        private int getRemoteShareInfoVersion(String callerPkg) {
            int shareInfoVersionCode = 1;
            try {
                Bundle bundle = getContentResolver().call(Uri.parse("content://" + callerPkg + ".GameResourceContentProvider/"), "checkCallerInfo", null, null);
                if (bundle != null) {
                    shareInfoVersionCode = bundle.getInt("share_folder_info_ver_code", 1);
                }
            } catch (Exception e) {
                ShareLog.E(TAG, "", e);
                shareInfoVersionCode = 1;
            }
            return shareInfoVersionCode;
        }

        /**
         * Unverified callers get false; verified callers get the registered callback's answer for
         * the device.
         */
        @Override
        public boolean isMatch(Device device) {
            String callerPkg = ShareCommonUtils.getCallingPackage(mContext);
            if (!ShareVerifier.checkCaller(mContext, callerPkg)) {
                ShareLog.E(TAG, "Calling package " + callerPkg + " signature verification fail");
                return false;
            }

            return ShareCallbackHolder.getCallback().isMatch(device);
        }

        /**
         * An unverified caller gets false here, meaning not forbidden, while a verified caller
         * gets the callback's answer.
         */
        @Override
        public boolean isForbidImport() throws RemoteException {
            String callerPkg = ShareCommonUtils.getCallingPackage(mContext);
            if (!ShareVerifier.checkCaller(mContext, callerPkg)) {
                ShareLog.E(TAG, "Calling package " + callerPkg + " signature verification fail");
                return false;
            }
            return ShareCallbackHolder.getCallback().isForbidImport();
        }
    }

    /**
     * Served when ShareItShare.isEnable is false. Its four overrides skip the caller check:
     * matching fails, import is always forbidden, and both folder calls return null.
     * getShareAppInfo and grantReadPermission are inherited unchanged.
     */
    class EmptyShareConnection extends ShareConnection {
        @Override
        public boolean isMatch(Device device) {
            return false;
        }

        @Override
        public boolean isForbidImport() throws RemoteException {
            return true;
        }

        @Override
        public List<ShareFolderInfo> getShareFolderList(int shareType) throws RemoteException {
            return null;
        }

        @Override
        public List<ShareFolderInfo> writeReceivedFolder(List<ShareFolderInfo> shareFolderInfos, int shareType) throws RemoteException {
            return null;
        }
    }
}
