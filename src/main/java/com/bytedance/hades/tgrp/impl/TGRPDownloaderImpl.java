/*
 * Wraps a native resource-group downloader behind the TGRPDownloader interface. The constructor
 * gets a long handle from native code, and nearly every public method forwards to a native method
 * with that handle. Resources cross the JNI boundary as int indexes, which this class turns into
 * ResInfo objects through resInfoMap, a cache that setResInfoList rebuilds when an init success
 * arrives. Native events land in the private notify*FromNative methods. These map index arrays
 * through the same cache and dispatch to the single init listener, to per-batch listeners keyed by
 * batch id, or to the global listener.
 */
package com.bytedance.hades.tgrp.impl;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.bytedance.hades.tgrp.api.ResInfo;
import com.bytedance.hades.tgrp.api.TGRPBatchDownloadListener;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPGlobalDownloadListener;
import com.bytedance.hades.tgrp.api.TGRPInitListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TGRPDownloaderImpl implements TGRPDownloader {
    private static final String TAG = "TGRPDownloader(java)";

    // LIFO -> 后进先出
    public static final int POLICY_LIFO = 1;

    // FIFO -> 先进先出
    public static final int POLICY_FIFO = 0;

    /**
     * Name, parent path and sub path are kept so deleteNativeTGRPDownloader can pass the same
     * triple that created the native downloader; getKey returns the name alone.
     */
    protected final String mTgrpName;
    protected final String mParentPath;
    protected final String mSubPath;
    /**
     * Handle from nativeGetNativeTGRPDownloader, passed as the first argument to almost every
     * native call; it is final and never changes after construction.
     */
    private final long mTgrpId;
    /**
     * Absolute path reported by native code for this handle, handed to every ResInfoImpl that
     * setResInfo builds.
     */
    private final String mAbsPath;
    private Context mContext;

    /**
     * Single init listener. notifyInitFromNative drops it after a success callback, so it fires
     * once per registration, but keeps it after a failure.
     */
    private TGRPInitListener mTGRPInitListener = null;
    private TGRPGlobalDownloadListener mGlobalDownloadListener = null;
    /**
     * Listeners keyed by batch id. Registering again for the same id replaces the old listener,
     * and an entry stays until unregisterBatchListener removes it. A null value is allowed and
     * makes that batch's callbacks do nothing but log.
     */
    private final Map<Integer, TGRPBatchDownloadListener> mBatchDownloadListenerMap = new HashMap<>();

    /**
     * Cached init state, set true by the init success callback and overwritten by every isInited
     * call; getResInfoList reads only this field, not native state.
     */
    private boolean mIsInited = false;
    private volatile boolean mIsIniting = false;

    /**
     * Index-keyed cache of ResInfoImpl objects. Every callback and list query converts native
     * index arrays through it, and SparseArray.get yields null for an index that was never stored.
     */
    private final SparseArray<ResInfoImpl> resInfoMap = new SparseArray<>();

    private TGRPDownloaderImpl(Context context, String tgrpName, String parentPath, String subPath) {
        // The handle has to be obtained first because nativeGetAbsPath below needs it.
        this.mTgrpId = nativeGetNativeTGRPDownloader(tgrpName, parentPath, subPath);

        mTgrpName = tgrpName;
        mParentPath = parentPath;
        mSubPath = subPath;

        mAbsPath = nativeGetAbsPath(mTgrpId);
        mContext = context;
    }

    public String getKey() {
        return mTgrpName;
    }

    /**
     * Identifies the native downloader by the name and path triple given at construction rather
     * than by mTgrpId.
     */
    protected void deleteNativeTGRPDownloader() {
        nativeDeleteNativeTGRPDownloader(mTgrpName, mParentPath, mSubPath);
    }

    public int getDownloadingFileCount() {
        return nativeGetDownloadingFileCount(mTgrpId);
    }

    /**
     * Each call constructs a new Java object; nothing here caches instances by name.
     */
    public static TGRPDownloaderImpl obtain(Context context, String resName, String parentPath, String subPath) {
        return new TGRPDownloaderImpl(context, resName, parentPath, subPath);
    }

    @Override
    public TGRPDownloader registerInitListener(TGRPInitListener initListener) {
        // Replaces any earlier listener, so only the latest one receives init callbacks.
        this.mTGRPInitListener = initListener;
        return this;
    }

    @Override
    public TGRPDownloader unregisterInitListener() {
        this.mTGRPInitListener = null;
        return this;
    }

    @Override
    public TGRPDownloader registerBatchListener(int batchId, TGRPBatchDownloadListener listener) {
        mBatchDownloadListenerMap.put(batchId, listener);
        return this;
    }

    @Override
    public TGRPDownloader unregisterBatchListener(int batchId) {
        mBatchDownloadListenerMap.remove(batchId);
        return this;
    }

    @Override
    public TGRPDownloader registerGlobalDownloadListener(TGRPGlobalDownloadListener listener) {
        this.mGlobalDownloadListener = listener;
        return this;
    }

    @Override
    public TGRPDownloader unregisterGlobalDownloadListener() {
        this.mGlobalDownloadListener = null;
        return this;
    }

    @Override
    public TGRPDownloader setMaxParallelCount(int count) {
        nativeSetMaxParallelCount(mTgrpId, count);
        return this;
    }

    @Override
    public TGRPDownloader setOnlyWifi(boolean onlyWifi) {
        nativeSetOnlyWifi(mTgrpId, onlyWifi);
        return this;
    }

    @Override
    public TGRPDownloader setThrottleNetSpeed(long throttleNetSpeed) {
        nativeSetThrottleNetSpeed(mTgrpId, throttleNetSpeed);
        return this;
    }

    @Override
    public TGRPDownloader setRetryTime(int retryTime) {
        nativeSetRetryTime(mTgrpId, retryTime);
        return this;
    }

    private TGRPDownloader setUseMultiRange(boolean useMultiRange) {
        nativeSetUseMultiRange(mTgrpId, useMultiRange);
        return this;
    }

    @Override
    public void init(InitConfig initConfig) {
        // getAppBaseResJson() must not return null, since toString() is called on it here; the
        // URL, backup hosts and diff patch URLs go to native code as given.
        nativeInit(mTgrpId, initConfig.getUrl(), initConfig.getBackUpHosts(), initConfig.getDiffPatchUrls(), initConfig.getAppBaseResJson().toString());
    }

    @Override
    public boolean isInited() {
        // Refreshes mIsInited from native state as a side effect, so later getResInfoList calls
        // see the current value.
        this.mIsInited = nativeIsInited(mTgrpId);
        return this.mIsInited;
    }

    @Override
    public boolean isIniting() {
        return nativeIsIniting(mTgrpId);
    }

    @Override
    public int getResCount() {
        return nativeGetResCount(mTgrpId);
    }

    private void setResInfoList() {
        // The cache is cleared first so indexes from an earlier configuration do not survive. The
        // two native calls return nothing, and setResInfo is the only Java method that puts
        // entries into resInfoMap.
        this.resInfoMap.clear();
        nativeGetResInfoList(mTgrpId);
        nativeGetOldDeleteResInfoList(mTgrpId);
    }

    private void setResInfo(long resId, int index) {
        // Keyed by the object's own index field, which comes from the index argument; a repeated
        // index replaces the earlier entry.
        ResInfoImpl resInfo = new ResInfoImpl(mTgrpName, resId, mAbsPath, index);
        this.resInfoMap.put(resInfo.index, resInfo);
    }

    protected String getResInfoResPath(int index) {
        return nativeGetResInfoResPath(mTgrpId, index);
    }

    protected String getResInfoMd5(int index) {
        return nativeGetResInfoMd5(mTgrpId, index);
    }

    @Override
    public ResInfo getResInfo(String relativePath) {
        // Integer.MAX_VALUE is the not-found value from native code. Any other index is looked up
        // in the cache, which can still give null if that index was never stored; native index 4,
        // for example, returns whatever setResInfo stored under 4.
        int index = nativeGetResInfo(mTgrpId, relativePath);
        if (index == Integer.MAX_VALUE) {
            return null;
        } else {
            return resInfoMap.get(index);
        }
    }

    @Override
    public ResInfo[] getResInfoList() {
        // The length comes from native state, while entries are filled from the cache by position.
        // With a count of 3 and cached indexes 0 and 2, the result is {res0, null, res2}. While
        // mIsInited is false every slot stays null.
        ResInfo[] res = new ResInfo[getResCount()];
        if (mIsInited) {
            for (int i = 0; i < getResCount(); i++) {
                ResInfo resInfo = resInfoMap.get(i);
                if (resInfo != null) {
                    res[i] = resInfo;
                }
            }
        }
        return res;
    }

    @Override
    public ResInfo[] getDownloadedResInfoList() {
        // Native code returns indexes, and each is mapped through the cache in order, so the
        // result keeps the native length and order, with null for any index that is not cached.
        int[] indexes = nativeGetDownloadedResInfoList(mTgrpId);
        ResInfo[] resInfoList = new ResInfo[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            resInfoList[i] = resInfoMap.get(indexes[i]);
        }
        return resInfoList;
    }

    @Override
    public ResInfo[] getNotDownloadedResInfoList() {
        int[] indexes = nativeGetNotDownloadedResInfoList(mTgrpId);
        ResInfo[] resInfoList = new ResInfo[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            resInfoList[i] = resInfoMap.get(indexes[i]);
        }
        return resInfoList;
    }

    @Override
    public ResInfo[] getResInfoListByLabel(String label) {
        // Same mapping as the downloaded and not-downloaded lists, with native code choosing the
        // indexes by label.
        int[] indexes = nativeGetResInfoListByLabel(mTgrpId, label);
        ResInfo[] resInfoList = new ResInfo[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            resInfoList[i] = resInfoMap.get(indexes[i]);
        }
        return resInfoList;
    }

    @Override
    public BatchDownloadInfo getBatchDownloadInfo(int batchId) {
        // The BatchDownloadInfo object is built and returned by native code.
        return nativeGetBatchDownloadInfo(mTgrpId, batchId);
    }

    @Override
    public long getListResDataTotalBytes(ResInfo[] resInfoList) {
        // An empty array returns 0 without a native call. Every element must be a non-null
        // ResInfoImpl, or the cast or the field read throws.
        if (resInfoList.length == 0) {
            return 0L;
        }
        int[] indexes = new int[resInfoList.length];
        for (int i = 0; i < resInfoList.length; i++) {
            indexes[i] = ((ResInfoImpl) resInfoList[i]).index;
        }
        return nativeGetListResDataTotalBytes(this.mTgrpId, indexes);
    }

    /**
     * Overload by batch id; native code resolves which resources belong to the batch.
     */
    public long getListResDataTotalBytes(int batchId) {
        return nativeGetListResDataTotalBytesByBatchId(mTgrpId, batchId);
    }

    @Override
    public long getAllResDataTotalBytes() {
        return nativeGetAllResDataTotalBytes(this.mTgrpId);
    }

    @Override
    public long getListResDataDownloadedBytes(ResInfo[] resInfoList) {
        if (resInfoList.length == 0) {
            return 0L;
        }
        int[] indexes = new int[resInfoList.length];
        for (int i = 0; i < resInfoList.length; i++) {
            indexes[i] = ((ResInfoImpl) resInfoList[i]).index;
        }
        return nativeGetListResDataDownloadedBytes(this.mTgrpId, indexes);
    }

    public long getListResDataDownloadedBytes(int batchId) {
        return nativeGetListResDataDownloadedBytesBatchId(mTgrpId, batchId);
    }

    @Override
    public long getAllResDataDownloadedBytes() {
        return nativeGetAllResDataDownloadedBytes(this.mTgrpId);
    }

    @Override
    public long getTotalBytesByLabel(String label) {
        return nativeGetTotalBytesByLabel(this.mTgrpId, label);
    }

    @Override
    public long getDownloadedBytesByLabel(String label) {
        return nativeGetDownloadedBytesByLabel(this.mTgrpId, label);
    }

    @Override
    public boolean isResFileDownloaded(String resPath) {
        return nativeIsResFileDownloaded(mTgrpId, resPath);
    }

    @Override
    public boolean isResFileDownloaded(ResInfo resInfo) {
        // Checks by the resource's path, so two ResInfo objects with the same path give the same
        // answer.
        return isResFileDownloaded(resInfo.getResPath());
    }

    @Override
    public boolean isResFileCorrect(String resPath) {
        return nativeIsResFileCorrect(mTgrpId, resPath);
    }

    @Override
    public boolean isResFileCorrect(ResInfo resInfo) {
        return isResFileCorrect(resInfo.getResPath());
    }

    @Override
    public int createBatchByAllRes() {
        // Defaults useMultiRange to false, as do the other single-argument create methods.
        return createBatchByAllRes(false);
    }

    @Override
    public int createBatchByAllRes(boolean useMultiRange) {
        // The returned int is the batch id used by startDownload, setPriority and the listener
        // map; the download* methods treat a negative value as no batch.
        return nativeCreateBatchAllRes(mTgrpId, useMultiRange);
    }

    @Override
    public int createBatchByResList(ResInfo[] resInfoList) {
        return createBatchByResList(resInfoList, false);
    }

    @Override
    public int createBatchByResList(ResInfo[] resInfoList, boolean useMultiRange) {
        // Unlike the byte-count methods, an empty list is not short-circuited and reaches native
        // code as an empty index array; each element must still be a ResInfoImpl.
        int[] indexes = new int[resInfoList.length];
        for (int i = 0; i < resInfoList.length; i++) {
            indexes[i] = ((ResInfoImpl) resInfoList[i]).index;
        }
        return nativeCreateBatchResList(mTgrpId, indexes, useMultiRange);
    }

    @Override
    public int createBatchByDirectory(String directoryPath) {
        return createBatchByDirectory(directoryPath, false);
    }

    @Override
    public int createBatchByDirectory(String directoryPath, boolean useMultiRange) {
        return nativeCreateBatchInDirectory(mTgrpId, directoryPath, useMultiRange);
    }

    @Override
    public int createBatchByLabel(String label) {
        return createBatchByLabel(label, false);
    }

    @Override
    public int createBatchByLabel(String label, boolean useMultiRange) {
        return nativeCreateBatchByLabel(this.mTgrpId, label, useMultiRange);
    }

    @Override
    @Deprecated
    public int downloadAllRes() {
        return this.downloadAllRes(null, false);
    }

    @Override
    @Deprecated
    public int downloadAllRes(TGRPBatchDownloadListener listener) {
        return this.downloadAllRes(listener, false);
    }

    @Override
    @Deprecated
    public int downloadAllRes(TGRPBatchDownloadListener listener, boolean useMultiRange) {
        // The listener is put in the map before startDownload, so batch callbacks already find it.
        // A negative id skips both steps and is returned unchanged.
        int batchId = nativeCreateBatchAllRes(this.mTgrpId, useMultiRange);
        if (batchId >= 0) {
            mBatchDownloadListenerMap.put(batchId, listener);
            startDownload(batchId);
        }
        return batchId;
    }

    @Override
    @Deprecated
    public int downloadResList(ResInfo[] resInfoList) {
        return this.downloadResList(resInfoList, null, false);
    }

    @Override
    @Deprecated
    public int downloadResList(ResInfo[] resInfoList, TGRPBatchDownloadListener listener) {
        return this.downloadResList(resInfoList, listener, false);
    }

    @Override
    @Deprecated
    public int downloadResList(ResInfo[] resInfoList, TGRPBatchDownloadListener listener, boolean useMultiRange) {
        // Same cast rule as createBatchByResList: each element must be a non-null ResInfoImpl.
        int[] indexes = new int[resInfoList.length];
        for (int i = 0; i < resInfoList.length; i++) {
            indexes[i] = ((ResInfoImpl) resInfoList[i]).index;
        }
        int batchId = nativeCreateBatchResList(mTgrpId, indexes, useMultiRange);
        if (batchId >= 0) {
            mBatchDownloadListenerMap.put(batchId, listener);
            startDownload(batchId);
        }
        return batchId;
    }

    @Override
    @Deprecated
    public int downloadResInDirectory(String directoryPath) {
        return this.downloadResInDirectory(directoryPath, null, false);
    }

    @Override
    @Deprecated
    public int downloadResInDirectory(String directoryPath, TGRPBatchDownloadListener listener) {
        return this.downloadResInDirectory(directoryPath, listener, false);
    }

    @Override
    @Deprecated
    public int downloadResInDirectory(String directoryPath, TGRPBatchDownloadListener listener, boolean useMultiRange) {
        // Same flow as downloadAllRes, with native code choosing the batch by directory path.
        int batchId = nativeCreateBatchInDirectory(this.mTgrpId, directoryPath, useMultiRange);
        if (batchId >= 0) {
            mBatchDownloadListenerMap.put(batchId, listener);
            startDownload(batchId);
        }
        return batchId;
    }

    @Override
    @Deprecated
    public int downloadByLabel(String label) {
        return this.downloadByLabel(label, null, false);
    }

    @Override
    @Deprecated
    public int downloadByLabel(String label, TGRPBatchDownloadListener listener) {
        return this.downloadByLabel(label, listener, false);
    }

    @Override
    @Deprecated
    public int downloadByLabel(String label, TGRPBatchDownloadListener listener, boolean useMultiRange) {
        // Same flow as downloadAllRes, with native code choosing the batch by label.
        int batchId = nativeCreateBatchByLabel(this.mTgrpId, label, useMultiRange);
        if (batchId >= 0) {
            mBatchDownloadListenerMap.put(batchId, listener);
            startDownload(batchId);
        }
        return batchId;
    }

    @Override
    public void setPriority(int batchId, int newPriority) {
        // Defaults the policy to POLICY_FIFO, which is 0; POLICY_LIFO is 1.
        this.setPriority(batchId, newPriority, POLICY_FIFO);
    }

    @Override
    public void setPriority(int batchId, int newPriority, int policy) {
        nativeSetPriority(mTgrpId, batchId, newPriority, policy);
    }

    @Override
    public int getDownloadingBatchId() {
        return nativeGetDownloadingBatchId(mTgrpId);
    }

    @Override
    public int[] getDownloadingBatchSequence() {
        return nativeGetDownloadingBatchSequence(mTgrpId);
    }

    @Override
    public void startDownload(int batchId) {
        nativeStartDownload(mTgrpId, batchId);
    }

    @Override
    public void pauseDownload() {
        // Forwards batch id -1 to native code instead of a real batch id.
        this.pauseDownload(-1);
    }

    @Override
    public void pauseDownload(int batchId) {
        nativePauseDownload(mTgrpId, batchId);
    }

    @Override
    public boolean deleteRes(String resPath) {
        return nativeDeleteRes(mTgrpId, resPath);
    }

    @Override
    public boolean deleteRes(ResInfo resInfo) {
        // Deletes by the resource's path, like the String overload.
        return deleteRes(resInfo.getResPath());
    }

    @Override
    public void clearResNotInBatch() {
        nativeClearResNotInBatch(mTgrpId);
    }

    private void notifyInitFromNative(int what, int errorCode, String errorMsg, int[] fullUpdateList, int[] diffResList, int[] deleteResList) {
        // Logs the lengths and contents of all three arrays, so none of them may be null, even on
        // failure.
        Log.i(TAG, "notifyInit: what:" + what + " errorCode:" + errorCode + " errorMsg:" + errorMsg + " " + fullUpdateList.length + " " + diffResList.length + " " + deleteResList.length);
        Log.i(TAG, "notifyInit: " + Arrays.toString(fullUpdateList) + Arrays.toString(diffResList) + Arrays.toString(deleteResList));
        // Read once into a local so the whole callback uses one listener object even if it is
        // re-registered meanwhile.
        TGRPInitListener listener = mTGRPInitListener;
        switch (what) {
            // -2 is failure. The listener gets the native code and message and stays registered,
            // and mIsInited is left unchanged.
            case -2:
                Log.e(TAG, "notifyResDownload: init_fail errorCode = " + errorCode + " errorMsg = " + errorMsg);
                if (listener != null) {
                    listener.onInitFail(errorCode, errorMsg);
                }
                break;
            // -1 is success. The cache is rebuilt before the three index arrays are mapped, so
            // they resolve against the new configuration; for example, fullUpdateList {3, 5}
            // becomes the ResInfo objects stored under 3 and 5. mIsInited is set even when no
            // listener is registered, and any other what value only logs.
            case -1:
                setResInfoList();
                if (listener != null) {
                    ResInfo[] fullUpdateListResInfo = new ResInfo[fullUpdateList.length];
                    ResInfo[] diffResListResInfo = new ResInfo[diffResList.length];
                    ResInfo[] deleteResListResInfo = new ResInfo[deleteResList.length];
                    for (int i = 0; i < fullUpdateList.length; i++) {
                        fullUpdateListResInfo[i] = resInfoMap.get(fullUpdateList[i]);
                    }
                    for (int i = 0; i < diffResList.length; i++) {
                        diffResListResInfo[i] = resInfoMap.get(diffResList[i]);
                    }
                    for (int i = 0; i < deleteResList.length; i++) {
                        deleteResListResInfo[i] = resInfoMap.get(deleteResList[i]);
                    }
                    listener.onInitSuccess(fullUpdateListResInfo, diffResListResInfo, deleteResListResInfo);
                    this.mTGRPInitListener = null;
                }
                this.mIsInited = true;
                break;
        }
    }

    /**
     * what values 6, 7 and 8 map to start, progress and end, and other values only log. The
     * listener is chosen by batchId, so a batch with no map entry, or with a null entry, produces
     * nothing but the log line.
     */
    private void notifyBatchDownloadFromNative(int what, int batchId, long cur, long total, double speed, String errorMsg,
                                               int[] downloadedResFiles, int[] notDownloadedResFiles) {
        Log.i(TAG, "notifyBatchDownload: what:" + what + " batchId:" + batchId + " curBytes:" + cur + " totalBytes:" + total + " speed:" + speed + " " + Arrays.toString(downloadedResFiles) + Arrays.toString(notDownloadedResFiles));
        TGRPBatchDownloadListener listener = mBatchDownloadListenerMap.get(batchId);
        switch (what) {
            case 6: // batch_start
                if (listener != null) {
                    ResInfo[] downloadedResInfos = new ResInfo[downloadedResFiles.length];
                    for (int i = 0; i < downloadedResFiles.length; i++) {
                        downloadedResInfos[i] = resInfoMap.get(downloadedResFiles[i]);
                    }
                    ResInfo[] notDownloadedResInfos = new ResInfo[notDownloadedResFiles.length];
                    for (int i = 0; i < notDownloadedResFiles.length; i++) {
                        notDownloadedResInfos[i] = resInfoMap.get(notDownloadedResFiles[i]);
                    }
                    listener.onBatchStart(batchId, cur, total, downloadedResInfos, notDownloadedResInfos);
                }
                break;
            case 7:// batch_progress
                if (listener != null) {
                    // For progress, the downloadedResFiles argument is passed on as the list of
                    // files being downloaded.
                    ResInfo[] downloadingResFiles = new ResInfo[downloadedResFiles.length];
                    for (int i = 0; i < downloadedResFiles.length; i++) {
                        downloadingResFiles[i] = resInfoMap.get(downloadedResFiles[i]);
                    }
                    listener.onBatchProgress(batchId, cur, total, speed, downloadingResFiles);
                }
                break;
            case 8:        // batch_end, cur carries the error code
                if (listener != null) {
                    ResInfo[] batchDownloadedList = new ResInfo[downloadedResFiles.length];
                    ResInfo[] batchNotDownloadedList = new ResInfo[notDownloadedResFiles.length];
                    for (int i = 0; i < downloadedResFiles.length; i++) {
                        batchDownloadedList[i] = resInfoMap.get(downloadedResFiles[i]);
                    }
                    for (int i = 0; i < notDownloadedResFiles.length; i++) {
                        batchNotDownloadedList[i] = resInfoMap.get(notDownloadedResFiles[i]);
                    }
                    // The error code in cur is narrowed to int. The map entry is not removed after
                    // the end callback and stays until unregisterBatchListener.
                    listener.onBatchEnd(batchId, batchDownloadedList, batchNotDownloadedList, (int) cur, errorMsg);
                }
                break;
        }
    }

    private void notifyResDownloadFromNative(int what, int batchId, int resId, String resPath, long cur, long total) {
    }

    /**
     * Codes 9 to 12 go to the global listener, which is read once into a local. Unlike batch
     * callbacks these are not filtered by batch id, and other codes are ignored without logging.
     */
    private void notifyGlobalDownloadFromNative(int what, long cur, long total, String errorMsg,
                                                int[] downloadingResFiles, int[] notDownloadedResFiles) {
        TGRPGlobalDownloadListener listener = mGlobalDownloadListener;
        switch (what) {
            case 9: // add_to_download_queue
                if (listener != null) {
                    ResInfo[] downloadingResInfoList = new ResInfo[downloadingResFiles.length];
                    for (int i = 0; i < downloadingResFiles.length; i++) {
                        downloadingResInfoList[i] = resInfoMap.get(downloadingResFiles[i]);
                    }
                    listener.onAddToDownloadQueue(downloadingResInfoList);
                }
                break;
            case 10: // progress
                if (listener != null) {
                    listener.onProgress(cur, total);
                }
                break;
            case 11: // download_queue_empty, cur carries the error code
                if (listener != null) {
                    // When the queue empties, the downloadingResFiles argument holds the
                    // downloaded resources, mapped in order into the first list.
                    ResInfo[] downloadedResInfoList = new ResInfo[downloadingResFiles.length];
                    ResInfo[] notDownloadedResInfoList = new ResInfo[notDownloadedResFiles.length];
                    for (int i = 0; i < downloadingResFiles.length; i++) {
                        downloadedResInfoList[i] = resInfoMap.get(downloadingResFiles[i]);
                    }
                    for (int i = 0; i < notDownloadedResFiles.length; i++) {
                        notDownloadedResInfoList[i] = resInfoMap.get(notDownloadedResFiles[i]);
                    }
                    listener.onDownloadQueueEmpty(downloadedResInfoList, notDownloadedResInfoList, (int) cur, errorMsg);
                }
                break;
            case 12: // all_res_download_success
                if (listener != null) {
                    listener.onAllResDownloadSuccess();
                }
                break;
        }
    }

    /**
     * Package-private; returns a cache index, with Integer.MAX_VALUE meaning no match, as
     * getResInfo handles it.
     */
    native int nativeGetResInfo(long tgrpId, String relativePath);

    private native long nativeGetAllResDataDownloadedBytes(long tgrpId);

    private native int[] nativeGetNotDownloadedResInfoList(long tgrpId);

    private native boolean nativeIsResFileCorrect(long tgrpId, String resPath);

    private native boolean nativeDeleteRes(long tgrpId, String resPath);

    private native int[] nativeGetDownloadedResInfoList(long tgrpId);

    private native int nativeGetDownloadingBatchId(long tgrpId);

    private native int[] nativeGetDownloadingBatchSequence(long tgrpId);

    private native void nativeStartDownload(long tgrpId, int batchId);

    private native void nativePauseDownload(long tgrpId, int batchId);

    private native boolean nativeIsResFileDownloaded(long tgrpId, String resPath);

    /**
     * Returns nothing; setResInfoList calls it right after clearing resInfoMap, which only
     * setResInfo refills.
     */
    private native void nativeGetResInfoList(long tgrpId);

    private native String nativeGetResInfoResPath(long tgrpId, int index);

    private native String nativeGetResInfoMd5(long tgrpId, int index);

    private native int[] nativeGetResInfoListByLabel(long tgrpId, String label);

    private native void nativeClearResNotInBatch(long tgrpId);

    private native BatchDownloadInfo nativeGetBatchDownloadInfo(long tgrpId, int batchId);

    private native long nativeGetListResDataTotalBytesByBatchId(long tgrpId, int batchId);

    private native long nativeGetListResDataDownloadedBytesBatchId(long tgrpId, int batchId);

    private native long nativeGetTotalBytesByLabel(long tgrpId, String label);

    private native long nativeGetDownloadedBytesByLabel(long tgrpId, String label);

    private native int nativeGetDownloadingFileCount(long tgrpId);

    /**
     * Called once per instance, in the constructor; its result becomes mTgrpId.
     */
    private native long nativeGetNativeTGRPDownloader(String tgrpName, String parentPath, String subPath);

    private native void nativeDeleteNativeTGRPDownloader(String tgrpName, String parentPath, String subPath);

    private native String nativeGetAbsPath(long tgrpId);

    /**
     * Takes the base resource JSON as the string that init produces with toString().
     */
    private native void nativeInit(long tgrpId, String url, String[] backUpHosts, String[] diffPatchUrls, String appBaseResJson);

    private native boolean nativeIsInited(long tgrpId);

    private native boolean nativeIsIniting(long tgrpId);

    private native int nativeGetResCount(long tgrpId);

    private native void nativeSetMaxParallelCount(long tgrpId, int maxCount);

    private native void nativeSetOnlyWifi(long tgrpId, boolean onlyWifi);

    private native void nativeSetThrottleNetSpeed(long tgrpId, long throttleNetSpeed);

    private native void nativeSetRetryTime(long tgrpId, int retryTime);

    native void nativeResInfoListener(long tgrpId, boolean onlyWifi);

    private native void nativeSetUseMultiRange(long tgrpId, boolean useMultiRange);

    private native void nativeGetOldDeleteResInfoList(long tgrpId);

    /**
     * The four nativeCreateBatch methods return a batch id, and the download* methods treat
     * negative values as no batch created.
     */
    private native int nativeCreateBatchAllRes(long tgrpId, boolean multiDownload);

    private native int nativeCreateBatchInDirectory(long tgrpId, String path, boolean multiDownload);

    /**
     * Receives cache indexes taken from ResInfoImpl.index, although the parameter is named resIds.
     */
    private native int nativeCreateBatchResList(long tgrpId, int[] resIds, boolean multiDownload);

    private native int nativeCreateBatchByLabel(long tgrpId, String label, boolean multiDownload);

    /**
     * The third argument carries newPriority from setPriority, although the parameter is named
     * targetBatchId.
     */
    private native void nativeSetPriority(long tgrpId, int batchId, int targetBatchId, int policy);

    /**
     * Receives the same kind of index array as nativeCreateBatchResList, built from
     * ResInfoImpl.index values.
     */
    private native long nativeGetListResDataTotalBytes(long tgrpId, int[] resIds);

    private native long nativeGetAllResDataTotalBytes(long tgrpId);

    private native long nativeGetListResDataDownloadedBytes(long tgrpId, int[] resIds);

    private native int[] nativeGetDownloadingResInfo(long tgrpId);
}
