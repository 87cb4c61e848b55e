/*
 * Turns a numbered sequence of image files into one MP4 wallpaper video, reporting progress and a
 * single completion result to the caller. createLiveWallpaper parses a JSON parameter string and
 * starts a worker thread that collects the existing frame files. createVideo then splits those
 * paths into slices, and each VideoGenerateThread encodes one slice on its own thread. When every
 * slice reports full progress, the slice files are merged into a cache file, which is moved or
 * copied to the final wallpaper file. The singleton's callbacks and slice list are shared by these
 * threads, and cancel must run before a new job reuses them.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.privotix.unityplugin.images2mp4.BitmapUtil;
import com.privotix.unityplugin.images2mp4.MP4ParserUtil;
import com.privotix.unityplugin.images2mp4.SequenceEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public final class Wallpaper {

	private static final String TAG = "Wallpaper";

	/**
	 * Name of the merged video in the cache folder; createVideo derives each slice's temporary
	 * file from it by inserting the slice id before ".mp4".
	 */
	private static final String kVideoWallpaperCacheFileName = "MobileLegendsVideoWallpaperCache.mp4";

	/**
	 * Name of the finished video in the files folder, which callers locate through
	 * getWallpaperVideoFile.
	 */
	private static final String kVideoWallpaperFileName = "MobileLegendsVideoWallpaper.mp4";

    /**
     * Used when "threadCount" is missing or not numeric; createVideo later clamps it to between 1
     * and the number of frames found.
     */
    private static final int kDefaultThreadCount = 4;

	private static Wallpaper mInstance = null;

	/**
	 * Static counter appended to worker thread names; it grows by one per started job and is never
	 * reset.
	 */
	private static long mWorkingCount = 0;

	private boolean mDebug = false;

	/**
	 * Thread that scans the frame files and starts the encoders; cancel interrupts it and waits
	 * for it to die.
	 */
	private Thread mWorkingThread = null;

	/**
	 * Encoder slices of the current job, in image order; adds and the progress and completion
	 * callbacks synchronize on this list itself.
	 */
	private List<VideoGenerateThread> mVideoGenerateThreads = new ArrayList<VideoGenerateThread>();

	/**
	 * Caller's callbacks for the current job; cancel and onCompleted set them to null so an old or
	 * finished job stops reporting.
	 */
	private ProgressCallback mProgressCallback = null;

	private CompletedCallback mCompletedCallback = null;

	/**
	 * One callback object shared by every slice of a job; it combines their progress and merges
	 * their files.
	 */
	private VideoGenerateThread.CreatedCallback mVideoGenerateThreadCreatedCallback = null;

    public interface CompletedCallback {
        /**
         * errorMsg is empty when succeeded is true.
         */
        void onNotify(boolean succeeded, String errorMsg);
    }

	public interface ProgressCallback {
        /**
         * progress runs from 0 to 1: up to 0.25 while scanning frames, 0.25 to 0.9 while encoding,
         * and 1 after the merge.
         */
        void onNotify(float progress);
    }

	private Wallpaper() {}

	/**
	 * Creates the instance on first use, checking again under the class lock so racing first calls
	 * build only one.
	 */
	public static Wallpaper getInstance() {
		if (mInstance == null) {
			synchronized (Wallpaper.class) {
				if (mInstance == null) {
					mInstance = new Wallpaper();
				}
			}
		}

		return mInstance;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	public String getWallpaperFolderPath(Context context) {
		// Folder, under the app files directory, that holds the finished video and, in debug mode,
		// sample source frames.
		return Utile.GetFilesDir(context, "Wallpaper");
	}

	public File getWallpaperVideoFile(Context context) {
		return new File(getWallpaperFolderPath(context), kVideoWallpaperFileName);
	}

	public String getWallpaperCacheFolderPath(Context context, String cacheIdentifier) {
		// A null identifier is treated as empty: empty gives the subfolder "Wallpaper", while
		// "abc" gives "Wallpaper/abc".
		if (cacheIdentifier == null) cacheIdentifier = "";
		return Utile.GetCacheDir(context, !cacheIdentifier.isEmpty() ? "Wallpaper/" + cacheIdentifier : "Wallpaper");
	}

	public File getWallpaperVideoCacheFile(Context context, String cacheIdentifier) {
		if (cacheIdentifier == null) cacheIdentifier = "";
		return new File(getWallpaperCacheFolderPath(context, cacheIdentifier), kVideoWallpaperCacheFileName);
	}

	/**
	 * Clears the callbacks first so nothing more reaches the previous caller, then blocks until
	 * the scan thread dies, then stops each slice and empties the list; createLiveWallpaper calls
	 * this before every new job.
	 */
	public void cancel() {
		mProgressCallback = null;
		mCompletedCallback = null;

		if (mWorkingThread != null) {
			while (mWorkingThread.isAlive()) {
				if (mDebug) Utile.LogDebug(TAG, "cancel, waiting for working thread to finish, sleep...");

				// The interrupt is sent only while the flag is not set, and is rechecked on every
				// 100 ms poll until the thread ends.
				if (!mWorkingThread.isInterrupted()) {
					try {
						mWorkingThread.interrupt();
					} catch (Throwable e) {
						if (mDebug) Utile.LogError(TAG, "cancel, interrupt Throwable: " + e.toString());
					}
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					if (mDebug) Utile.LogError(TAG, "cancel, sleep Throwable: " + e.toString());
				}
			}
			mWorkingThread = null;
		}

		if (mVideoGenerateThreads != null && mVideoGenerateThreads.size() > 0) {
			for (int i = 0; i < mVideoGenerateThreads.size(); i++) {
				// Each slice's cancel blocks until that slice's thread has ended.
				mVideoGenerateThreads.get(i).cancel();
			}
		}
		mVideoGenerateThreads.clear();
	}

	/**
	 * Expects a JSON object with string values for FPS, width, height, fileType, frameCount,
	 * folderPath and fileNamePrefix; a missing or empty one ends the call with onCompleted(false,
	 * message). The method returns once the worker thread starts, and results arrive later on
	 * background threads.
	 */
	public void createLiveWallpaper(final Context context, String parameters, ProgressCallback progressCallback, CompletedCallback completedCallback) {
		cancel();

		mProgressCallback = progressCallback;
		mCompletedCallback = completedCallback;

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(parameters);
		}
		catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, parameters Throwable: " + e.toString());
		}

		if (jsonObject == null) {
			onCompleted(false, "parameters is null");
			return;
		}

		String fps = null;
		try {
			fps = jsonObject.getString("FPS");
		} catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, fps Throwable: " + e.toString());
		}
		if (fps == null || fps.isEmpty()) {
			onCompleted(false, "fps is null or empty");
			return;
		}
		// Integer.valueOf sits outside any try, so a non-numeric value throws
		// NumberFormatException out of this method and no completion callback is made.
		final int _fps = Integer.valueOf(fps);

		String strWidth = null;
		try {
			strWidth = jsonObject.getString("width");
		} catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, width Throwable: " + e.toString());
		}
		if (strWidth == null || strWidth.isEmpty()) {
			onCompleted(false, "width is null or empty");
			return;
		}
		final int _videoWidth = Integer.valueOf(strWidth);

		String strHeight = null;
		try {
			strHeight = jsonObject.getString("height");
		} catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, height Throwable: " + e.toString());
		}
		if (strHeight == null || strHeight.isEmpty()) {
			onCompleted(false, "height is null or empty");
			return;
		}
		final int _videoHeight = Integer.valueOf(strHeight);

		String fileType = null;	// ex: jpg, png ...
		try {
			fileType = jsonObject.getString("fileType");
		} catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, fileType Throwable: " + e.toString());
		}
		if (fileType == null || fileType.isEmpty()) {
			onCompleted(false, "fileType is null or empty");
			return;
		}

		String strFrameCount = null;
		try {
			strFrameCount = jsonObject.getString("frameCount");
		} catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, frameCount Throwable: " + e.toString());
		}
		if (strFrameCount == null || strFrameCount.isEmpty()) {
			onCompleted(false, "frameCount is null or empty");
			return;
		}
		final int frameCount = Integer.valueOf(strFrameCount);

		String folderPath = null;
		try {
			folderPath = jsonObject.getString("folderPath");
		} catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, folderPath Throwable: " + e.toString());
		}
		if (folderPath == null || folderPath.isEmpty()) {
			onCompleted(false, "folderPath is null or empty");
			return;
		}

		String fileNamePrefix = null;
		try {
			fileNamePrefix = jsonObject.getString("fileNamePrefix");
		} catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, fileNamePrefix Throwable: " + e.toString());
		}
		if (fileNamePrefix == null || fileNamePrefix.isEmpty()) {
			onCompleted(false, "fileNamePrefix is null or empty");
			return;
		}

		// Optional: a missing or non-numeric value keeps the default of 4.
		int threadCount = kDefaultThreadCount;
		try {
			threadCount = Integer.valueOf(jsonObject.getString("threadCount"));
		}
		catch (Throwable e) {
			if (mDebug) Utile.LogWarn(TAG, "createLiveWallpaper, threadCount Throwable: " + e.toString());
		}

		boolean _useCache = false;
        String _cacheIdentifier = "";
		// Both cache keys are read in one try, so a missing "useCache" also skips
		// "cacheIdentifier"; a missing identifier alone keeps the "" default.
		try {
		    // Boolean.valueOf yields true only for "true" in any letter case; any other text
		    // yields false.
		    _useCache = Boolean.valueOf(jsonObject.getString("useCache"));

		    String cacheIdentifier = jsonObject.getString("cacheIdentifier");
		    if (cacheIdentifier != null && !cacheIdentifier.isEmpty()) {
                _cacheIdentifier = cacheIdentifier;
            }
		}
		catch (Throwable e) {
			if (mDebug) Utile.LogWarn(TAG, "createLiveWallpaper, useCache Throwable: " + e.toString());
		}

        if (mDebug) Utile.LogDebug(TAG, "createLiveWallpaper, threadCount: " + threadCount + ", useCache: " + _useCache + ", cacheIdentifier: " + _cacheIdentifier + ", frameCount: " + frameCount + ", folderPath: " + folderPath + ", fileNamePrefix: " + fileNamePrefix);

		final String _folderPath = folderPath;
		final String _fileNamePrefix = fileNamePrefix;
		final String _fileType = fileType;
		final String wallpaperFolderPath = getWallpaperFolderPath(context);
		final boolean useCache = _useCache;
        final String cacheIdentifier = _cacheIdentifier;
		final int _threadCount = threadCount;

		try {
			File videoFolder = new File(wallpaperFolderPath);
			// mkdir creates only the last directory level, and a failure is only logged.
			if (!videoFolder.exists()) {
				videoFolder.mkdir();
			}
		}
		catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, videoFolder Throwable: " + e.toString());
		}

		try {

            Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						List<String> imagesPaths = new ArrayList<String>();
						// Picks every coefficient-th frame as a debug sample: 100 frames give 20,
						// sampling indices 0, 20, 40, 60 and 80.
						int coefficient = Math.max(1, frameCount / 5);	// for copy source images, about 5 images
						List<File> sourceImages = new ArrayList<File>();

						for (int i = 0; i < frameCount; i++) {
							// Names are 1-based and zero-padded to five digits: prefix "f_" and
							// type "png" give "f_00001.png" for i = 0; frames that do not exist
							// are skipped without error.
							String filePath = _fileNamePrefix + String.format("%05d", i + 1) + "." + _fileType;
							File file = new File(_folderPath, filePath);
							if (file.exists()) {
								imagesPaths.add(file.getAbsolutePath());

								if (mDebug && i % coefficient == 0) {
									// debug, copy source images, about 5 images
									sourceImages.add(file);
								}
							}

							// scanning the source images covers the first 25% of the progress
							float progress = (i + 1) * 1f / (frameCount * 1f) * 0.25f;
							// With frameCount 100, index 49 reports 50 / 100 × 0.25 = 0.125.
							onProgress(progress);
						}

						// The slices are merged into this cache file, and the file is moved or
						// copied to the wallpaper folder afterwards.
						File cacheVideoFileOutput = getWallpaperVideoCacheFile(context, cacheIdentifier);

						// createVideo returns once the slices have started; this completion
						// callback runs later on the slice thread that performs the merge, not on
						// this worker thread.
						boolean result = createVideo(context, imagesPaths, cacheVideoFileOutput, _videoWidth, _videoHeight, _fps, _threadCount, new ProgressCallback() {

							@Override
							public void onNotify(float progress) {
								onProgress(progress);
							}
						}, new CompletedCallback() {

							@Override
							public void onNotify(boolean succeeded, String error) {
								if (succeeded) {
									// Success path: the merged cache file becomes the wallpaper
									// video.
									File videoFileOutput = getWallpaperVideoFile(context);

                                    boolean copyOK = false;
                                    try {
                                        if (!useCache) {
                                            // Without caching, the merged file is moved, so no
                                            // cache copy remains; a failed rename leaves copyOK
                                            // false.
                                            copyOK = cacheVideoFileOutput.renameTo(videoFileOutput);
                                        }
                                        else {
                                            // use cache file and backup
                                            File backupFile = null;

                                            // backup
                                            try {
                                                if (videoFileOutput.exists()) {
                                                    // The previous video is renamed to its name plus
                                                    // "backup" in the same folder, so it can be restored
                                                    // if the copy fails.
                                                    backupFile = new File(wallpaperFolderPath, kVideoWallpaperFileName + "backup");
                                                    videoFileOutput.renameTo(backupFile);
                                                }
                                            }
                                            catch (Throwable e) {
                                                if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, backup video file Throwable: " + e.toString());
                                            }

                                            // copy from cache to output
                                            copyOK = Utile.CopyFile(cacheVideoFileOutput, videoFileOutput);

                                            if (copyOK) {
                                                // delete backup
                                                if (backupFile != null) {
                                                    try {
                                                        Utile.DeleteFile(backupFile);
                                                    }
                                                    catch (Throwable e) {
                                                        if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, copy video file Throwable: " + e.toString());
                                                    }
                                                }
                                            }
                                            else {
                                                // restore backup
                                                if (backupFile != null) {
                                                    try {
                                                        // A failed copy puts the previous video back under
                                                        // its normal name.
                                                        backupFile.renameTo(videoFileOutput);
                                                    }
                                                    catch (Throwable e) {
                                                        if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, restore backup video file Throwable: " + e.toString());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    catch (Throwable e) {
                                        if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, copy video file Throwable: " + e.toString());
                                    }

									// sourceImages is filled only in debug mode, so outside debug
									// this loop does nothing and only the completion is reported.
									if (copyOK) {
                                        String cachePath = null;
                                        if (useCache) {
                                            cachePath = getWallpaperCacheFolderPath(context, cacheIdentifier);
                                        }

                                        for (int i = 0; i < sourceImages.size(); i++) {
                                            // Samples are numbered by their order in the list, not
                                            // by frame index, and are not padded: the first
                                            // becomes prefix + "1." + fileType.
                                            String dbgName = _fileNamePrefix + (i + 1) + "." + _fileType;
                                            if (useCache) {
                                                Utile.CopyFile(sourceImages.get(i), new File(cachePath, dbgName));
                                            }
                                            Utile.CopyFile(sourceImages.get(i), new File(wallpaperFolderPath, dbgName));
                                        }

                                        onCompleted(true, "");
                                    }
                                    else {
                                        onCompleted(false, "can not copy video");
                                    }

                                    sourceImages.clear();
                                    imagesPaths.clear();
								}
								else {
									// Passes on the slice or merge error unchanged.
									onCompleted(false, error);
								}

								System.gc();
							}
						});
						// createVideo returns false when no frame file existed or starting the
						// slice threads threw.
						if (!result) {
							onCompleted(false, "can not create video from images");

							System.gc();
						}
					}
					catch (Throwable e) {
						if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, read files Throwable: " + e.toString());

						// Any exception while scanning ends the job with its text as the error.
						onCompleted(false, e.toString());

						System.gc();
					}
				}
			};

			// A fresh thread per job; cancel in the next call relies on this field to find it.
			mWorkingThread = new Thread(runnable);
			mWorkingThread.setName(TAG + "-createLiveWallpaper-" + mWorkingCount++);
			mWorkingThread.start();
		}
		catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createLiveWallpaper, Throwable: " + e.toString());

			// Reached only if creating or starting the thread throws.
			onCompleted(false, e.toString());
		}
	}

	/**
	 * Splits imagesPaths across encoder threads and returns true once all have started; the final
	 * outcome arrives only through completedCallback after the merge, or after a slice fails.
	 */
	private boolean createVideo(Context context,
								List<String> imagesPaths,
								File videoFileOutput,
								int width,
								int height,
								int fps,
                                int threadCount,
                                final ProgressCallback progressCallback,
								final CompletedCallback completedCallback)
	{
		boolean result = false;

        // With no paths nothing is started, and false is returned.
        if (null == imagesPaths || imagesPaths.isEmpty()) return result;

        if (threadCount <= 0) threadCount = 1;
        // Each slice needs at least one image: 3 images with threadCount 8 run 3 threads.
        if (threadCount > imagesPaths.size()) threadCount = imagesPaths.size();
        if (mDebug) Utile.LogDebug(TAG, "createVideo, imagesCount: " + imagesPaths.size() + ", videoOutputFile: " + videoFileOutput.getAbsolutePath() + ", width: " + width + ", height: " + height + ", fps: " + fps + ", threadCount: " + threadCount);

        // Removes the previous merged output before the new slices are encoded.
        Utile.DeleteFile(videoFileOutput);

        // Every slice weighs the same in total progress whatever its size: with 4 threads each
        // counts 0.25.
        final float threadProgressRate = 1f / threadCount;
        mVideoGenerateThreadCreatedCallback = new VideoGenerateThread.CreatedCallback() {

            @Override
            public void onProgressNotify(int threadId, float progress) {
                // Progress is recomputed from all slices on every report: two slices at 0.5 and 1
                // give 0.75, mapped to 0.75 × 0.65 + 0.25 = 0.7375.
                synchronized (mVideoGenerateThreads) {
                    float totalProgress = 0f;
                    for (int i = 0; i < mVideoGenerateThreads.size(); i++) {
                        float p = mVideoGenerateThreads.get(i).getProgress() * threadProgressRate;
                        totalProgress += p;
                    }

                    // encoding covers 65% of the progress, after the first 25%
                    totalProgress = totalProgress * 0.65f + 0.25f;

                    if (mDebug) Utile.LogDebug(TAG, "createVideo, VideoGenerateThread, onProgressNotify, threadId: " + threadId + ", progress: " + progress + ", totalProgress: " + totalProgress);
					
					if (null != progressCallback) {
						progressCallback.onNotify(totalProgress);
					}
				}
			}
			
			@Override
			public void onCompletedNotify(int threadId, boolean succeeded, String errorMsg) {
				// Completion reports from different slice threads are run one at a time under the
				// list lock.
				synchronized (mVideoGenerateThreads) {
					boolean mergeOK = false;
					if (succeeded) {
						float totalProgress = 0f;
						for (int i = 0; i < mVideoGenerateThreads.size(); i++) {
							float p = mVideoGenerateThreads.get(i).getProgress() * threadProgressRate;
							totalProgress += p;
						}
						totalProgress = totalProgress * 0.65f + 0.25f;
						
						if (mDebug) Utile.LogDebug(TAG, "createVideo, VideoGenerateThread, onCompletedNotify, threadId: " + threadId + ", succeeded: " + succeeded + ", errorMsg: " + errorMsg + ", totalProgress: " + totalProgress);

						// A slice reaches progress 1 only after its encoder finishes, so the
						// mapped total reaches 0.9 once all slices have done so; earlier
						// successful completions return without notifying anyone.
						if (totalProgress >= 0.9f) {
							// all threads completed
							List<String> videosPaths = new ArrayList<String>();
                            for (int i = 0; i < mVideoGenerateThreads.size(); i++) {
                                VideoGenerateThread videoGenerateThread = mVideoGenerateThreads.get(i);
                                videosPaths.add(videoGenerateThread.getVideoOutputFilePath());
                            }
							// Slices are merged in list order, which is the order of the images.
							mergeOK = MP4ParserUtil.merge(videoFileOutput.getAbsolutePath(), videosPaths);
							if (mergeOK) {
								if (null != progressCallback) {
									progressCallback.onNotify(1f);
								}
							}
							else {
								// The slice's empty message is replaced so the caller learns which
								// merge failed.
								errorMsg = "Can not merge " + mVideoGenerateThreads.size() + " videos into " + videoFileOutput.getAbsolutePath();
							}
							
							// delete temp videos
                            if (!mDebug) {
                                for (int i = 0; i < videosPaths.size(); i++) {
                                    Utile.DeleteFile(new File(videosPaths.get(i)));
                                }
                            }

                            if (null != completedCallback) {
                                completedCallback.onNotify(mergeOK, errorMsg);
                            }
                        }
                    } else {
                        // A failing slice is reported at once, while the other slices keep
                        // running.
                        if (null != completedCallback) {
                            completedCallback.onNotify(false, errorMsg);
                        }
                    }
				}
			}
		};

        try {
			int totalCount = imagesPaths.size();
			int subCount = totalCount / threadCount;
			for (int i = 0; i < threadCount; i++) {
				int fromIndex = i * subCount;
				int toIndex = -1;
				if (i < threadCount - 1) {
					toIndex = fromIndex + subCount - 1;
				}
				else {
					toIndex = totalCount - 1;
				}
				
			    // The images are split into threadCount consecutive slices of subCount =
			    // totalCount / threadCount, and the last slice also takes the remainder. With 10
			    // images and 4 threads, subCount is 2, slices start at 0, 2 and 4, and the last
			    // one starts at 6 and ends at index 9. toIndex is the slice's last index, so the
			    // sublist ends after it. threadCount is capped at the image count, so no slice is
			    // empty.
			    List<String> subImagesPaths = imagesPaths.subList(fromIndex, toIndex + 1);
			    
			    int id = i + 1;
			    // Each slice writes beside the merged file: ".../name.mp4" with id 2 becomes
			    // ".../name2.mp4".
			    String videoFileOutputPath = videoFileOutput.getAbsolutePath().replace(".mp4", id + ".mp4");
				
				if (mDebug) Utile.LogDebug(TAG, "createVideo, create VideoGenerateThread, theadId: " + id + ", fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", count: " + subImagesPaths.size() + "/" + totalCount + ", videoOutputFile: " + videoFileOutputPath);
				
				VideoGenerateThread t = new VideoGenerateThread(context, id, subImagesPaths, videoFileOutputPath, width, height, fps, mVideoGenerateThreadCreatedCallback);
				t.setDebug(mDebug);
				// Each slice is added before it starts, so it is listed whenever it reports;
				// slices not yet added count as zero, which keeps the total below 0.9.
				synchronized (mVideoGenerateThreads) {
					mVideoGenerateThreads.add(t);
				}
				t.start();
			}

			// Means every slice thread was created, not that encoding succeeded.
			result = true;
		}
		catch (Throwable e) {
			if (mDebug) Utile.LogError(TAG, "createVideo, create VideoGenerateThread Throwable: " + e.toString());
		}

		return result;
	}

	private void onProgress(float progress) {
		// Copying the field to a local means a cancel that clears it between the check and the
		// call cannot cause a call on null.
		ProgressCallback progressCallback = mProgressCallback;
		if (null != progressCallback) {
			progressCallback.onNotify(progress);
		}
	}

	private void onCompleted(boolean succeeded, String error) {
	    // Dropping the progress callback first means no progress follows the completion; the
	    // completion callback is cleared after use, so a later call with no new callbacks reports
	    // nothing.
	    mProgressCallback = null;

        CompletedCallback completedCallback = mCompletedCallback;
        if (null != completedCallback) {
            completedCallback.onNotify(succeeded, error);
            mCompletedCallback = null;
        }
    }

	/**
	 * Encodes one slice of image paths into its own MP4 file on a dedicated thread, reporting
	 * per-frame progress and one completion result through the shared CreatedCallback.
	 */
	private static final class VideoGenerateThread {

        private static final String TAG = Wallpaper.TAG + "-VideoGenerateThread";

        public interface CreatedCallback {
            void onProgressNotify(int id, float progress);

            void onCompletedNotify(int id, boolean succeeded, String errorMsg);
        }

        private boolean mDebug = false;

        private CreatedCallback mCreatedCallback;

        private Context mContext = null;

        private int mId = 0;

        private List<String> mImageFilePaths = null;

        private String mVideoOutputFilePath = null;

		private int mWidth = 0;

		private int mHeight = 0;

        /**
         * Overwritten by the constructor's fps argument.
         */
        private int mFPS = 30;

		private Thread mWorkingThread = null;

		/**
		 * Guards mProgress between the encoder thread, which writes it, and the other slices'
		 * threads, which read it through getProgress.
		 */
		private final ReentrantReadWriteLock mProgressLock = new ReentrantReadWriteLock();

		/**
		 * Ranges from 0 to 1, and reaches 1 only after the encoder finishes.
		 */
		private float mProgress = 0f;

        public VideoGenerateThread(Context context, int id, List<String> imageFilePaths, String videoOutputFilePath, int width, int height, int fps, CreatedCallback createdCallback) {
            super();

            mContext = context;
            mId = id;
            mImageFilePaths = imageFilePaths;
            mVideoOutputFilePath = videoOutputFilePath;
			mWidth = width;
			mHeight = height;
            mFPS = fps;
			mCreatedCallback = createdCallback;
        }

        public void setDebug(boolean debug) {
            mDebug = debug;
        }

		public String getVideoOutputFilePath() {
			return mVideoOutputFilePath;
		}

		public float getProgress() {
			float progress = 0f;
			try {
				mProgressLock.readLock().lock();
				progress = mProgress;
			}
			finally {
				mProgressLock.readLock().unlock();
			}

			return progress;
		}

        /**
         * Clears the callback so nothing more is reported, then interrupts and polls every 100 ms
         * until the encoder thread has ended.
         */
        public void cancel() {
            mCreatedCallback = null;

            if (mWorkingThread != null) {
                while (mWorkingThread.isAlive()) {

                    if (mDebug)
                        Utile.LogDebug(TAG, "id: " + mId + ", cancel, waiting for working thread to finish, sleep...");

                    if (!mWorkingThread.isInterrupted()) {
                        try {
                            mWorkingThread.interrupt();
                        } catch (Throwable e) {
                            if (mDebug)
                                Utile.LogError(TAG, "id: " + mId + ", cancel, interrupt Throwable: " + e.toString());
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        if (mDebug)
                            Utile.LogError(TAG, "id: " + mId + ", cancel, sleep Throwable: " + e.toString());
                    }
                }
                mWorkingThread = null;
            }
        }

        /**
         * If the thread cannot be created or started, the failure goes straight to the callback.
         */
        public void start() {
			try {
				mWorkingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean succeeded = false;
						String errorMsg = "Unkhown Error";

						File videoFileOutput = null;

						try {
							videoFileOutput = new File(mVideoOutputFilePath);
							// Removes any file left from an earlier run before encoding.
							Utile.DeleteFile(videoFileOutput);

							SequenceEncoder sequenceEncoder = null;
							long beginTime = 0;

							try {
								beginTime = mDebug ? System.currentTimeMillis() : 0;

								// Create SequenceEncoder

								sequenceEncoder = new SequenceEncoder(videoFileOutput, mFPS);

								int imageCount = mImageFilePaths.size();

								for (int i = 0; i < imageCount; i++) {

									String filePath = mImageFilePaths.get(i);
									// Blank entries are skipped without error but still advance
									// the progress.
									if (null == filePath || filePath.isEmpty()) continue;

									try {

										long start = mDebug ? System.currentTimeMillis() : 0;

										// Each frame is decoded with sampling toward the requested
										// width and height, then cropped or scaled by
										// resizeBitmap.
										Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFile(filePath, mWidth, mHeight);

										// Resize Bitmap
										Bitmap bitmapResized = resizeBitmap(mContext, bitmap);

										// A null result skips the frame silently.
										if (null != bitmapResized) {

											long startEncodeImage = mDebug ? System.currentTimeMillis() : 0;
											long bitmapDecodeTime = startEncodeImage - start;

											// Encode image
											sequenceEncoder.encodeImage(bitmapResized);

											if (mDebug) {
												long endEncodeImage = System.currentTimeMillis();
												long encodeTime = endEncodeImage - startEncodeImage;

												Utile.LogDebug(TAG, "id: " + mId + ", run, frame: " + (i + 1) + "/" + imageCount + ", decode bitmap time: " + bitmapDecodeTime + " ms, encode image time: " + encodeTime + " ms");
											}

											// Requests garbage collection on frames 0, 5, 10 and
											// so on.
											if (i % 5 == 0) {
												System.gc();
											}
										}
									} catch (Throwable e) {
										if (mDebug)
											Utile.LogError(TAG, "id: " + mId + ", run, decode bitmap or encode image Throwable: " + e.toString());

										// One bad frame ends the whole slice: the encoder is
										// finished, the partial file deleted, the error kept, and
										// the encoder set to null so the success block below is
										// skipped.
										sequenceEncoder.finish();

										Utile.DeleteFile(videoFileOutput);

										errorMsg = e.toString();
										sequenceEncoder = null;
										break;
									}

									// Dividing by count + 1 keeps per-frame progress below 1:
									// three images report 0.25, 0.5 and 0.75, and 1 follows only
									// after finish.
									float progress = (i + 1) * 1f / (imageCount + 1f);
									onProgress(progress);
								}

								if (sequenceEncoder != null) {
									// Finishing the encoder completes the slice file before
									// progress 1 can trigger the merge.
									sequenceEncoder.finish();
									onProgress(1f);

									if (mDebug) {
										long endTime = System.currentTimeMillis();
										long duration = (endTime - beginTime) / 1000;
										Utile.LogDebug(TAG, "id: " + mId + ", run, total time: " + duration + " s");
									}

									succeeded = true;
									errorMsg = "";
									sequenceEncoder = null;
								}
							}
							catch (Throwable e) {
								// Creating or finishing the encoder failed, so the partial file is
								// deleted and the slice reports failure.
								succeeded = false;
								if (mDebug) Utile.LogError(TAG, "id: " + mId + ", run, Throwable: " + e.toString());

								Utile.DeleteFile(videoFileOutput);

								sequenceEncoder = null;

								errorMsg = e.toString();
							}
							if (sequenceEncoder != null) {
								try {
									sequenceEncoder.finish();
								} catch (Throwable e) {
									if (mDebug) Utile.LogError(TAG, "id: " + mId + ", run, sequenceEncoder finish Throwable: " + e.toString());
								}
							}
						}
						catch (Throwable e) {
							if (mDebug) Utile.LogError(TAG, "id: " + mId + ", run, working thread run Throwable: " + e.toString());

							errorMsg = e.toString();
						}

						// Every path through run ends here with one completion report.
						onCompleted(succeeded, errorMsg);
					}
				});
				mWorkingThread.setName(TAG + "-" +  mId);
				mWorkingThread.start();
			}
			catch (Throwable e) {
				if (mDebug) Utile.LogError(TAG, "id: " + mId + ", start Throwable: " + e.toString());

				onCompleted(false, e.toString());
			}
        }

        private void onProgress(float progress) {
            try {
				// The write lock pairs with the read lock in getProgress.
				mProgressLock.writeLock().lock();
                mProgress = progress;
            } finally {
				mProgressLock.writeLock().unlock();
            }

            // The local copy keeps a concurrent cancel from causing a call on null.
            CreatedCallback createdCallback = mCreatedCallback;
            if (null != createdCallback) {
                createdCallback.onProgressNotify(mId, mProgress);
            }
        }

        private void onCompleted(boolean succeeded, String errorMsg) {
            CreatedCallback createdCallback = mCreatedCallback;
            if (createdCallback != null) {
                createdCallback.onCompletedNotify(mId, succeeded, errorMsg);
                // Clearing the callback after the call stops this slice from reporting completion
                // twice.
                mCreatedCallback = null;
            }
        }

		/**
		 * Landscape frames are cut to a centered strip whose width is height²/width and scaled up
		 * by width/height; other frames only have their width rounded down to an even number.
		 */
		private Bitmap resizeBitmap(Context context, Bitmap bitmap) {
			try {
				// Resize the Bitmap
				float pixelHeight = bitmap.getHeight();
				float pixelWidth = bitmap.getWidth();
				float scale;
				int x = 0;
				int y = 0;

				Matrix matrix = new Matrix();

				// Trace for 1920×1080: scale 1.78, strip width 607.5, x = 656, even width 606,
				// height 1080, scaled to roughly 1077×1920.
				if (pixelWidth > pixelHeight) {
					int numPixels = (int) pixelHeight;
					scale = pixelWidth / pixelHeight;

					pixelHeight /= scale;

					matrix.postScale(scale, scale);

					x = (int) ((pixelWidth - pixelHeight) / 2);
					pixelWidth = (int) (pixelHeight / 2) * 2;
					pixelHeight = numPixels;

					bitmap = Bitmap.createBitmap(bitmap, x, y, (int) pixelWidth, (int) pixelHeight, matrix, true);
				} else {
					// Portrait or square: no scaling, and 1081×1921 becomes 1080×1921.
					int numPixels = (int) pixelHeight;

					pixelWidth = (int) (pixelWidth / 2) * 2;
					pixelHeight = numPixels;

					bitmap = Bitmap.createBitmap(bitmap, x, y, (int) pixelWidth, (int) pixelHeight, matrix, true);
				}
			} catch (Throwable e) {
				// On any error the input bitmap is returned unchanged; a null input throws here,
				// is caught, and returns null, so the caller skips the frame.
				if (mDebug) Utile.LogError(TAG, "id: " + mId + ", resizeBitmap, Throwable: " + e.toString());
			}

			return bitmap;
		}
    }
}
