/*
 * Makes sure the packed resource archives in the APK assets and the libResources.so payload are
 * unpacked into the persistent assets directory before the game starts, and shows a splash and a
 * progress bar while that runs. onCreate runs CheckNeedDeleteExtractorFlag, CheckIsFileDeleteed
 * and canStartUnity, which judge the last extraction by marker files such as _extractor_,
 * realversion.xml and flag2019OrNewer and by the liblogic.bytes for the CPU type; a failed check
 * clears the marker and the extracted folders, so ExtractAll runs. ExtractAll starts one
 * extraction per archive part, whose messages reach the SetExtract* methods through
 * ExtractProgressHandler, and unpacks libResources.so on worker threads. Both paths end in
 * CheckAllExtractFinished, which writes the markers once both are done, after which the mRunnable
 * ticker fills the bar and calls CheckNextLoadStep.
 */
package com.privotix.unityplugin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevo.sdk.DeviceInformation;
import com.lanrevo.sdk.SDKReportClient;
import com.weltara.sdk.service.crash.LogService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MobaGameMainActivityWithExtractor extends MobaGameMainActivity implements Animation.AnimationListener{

	/**
	 * Read by dispatchKeyEvent; while true every back-key event is swallowed before it reaches the
	 * base class.
	 */
	public static boolean mDisableBackButton = true;
	private Animation mAnimationFadeIn = null;
	private Animation mAnimationFadeOut = null;
	/**
	 * Root view of the splash layout, set by ShowSplashScreen; the fade-in animation and then the
	 * fade-out animation run on it.
	 */
	private View mViewSlpash = null;
	/**
	 * Non-null only while the progress ticker runs. ShowLoadAnimation uses it as a guard so the
	 * extraction screen is built once per ticker, and SetExtractProgress shows that screen only
	 * while it is still null.
	 */
	private Handler mHandler = null;
	/**
	 * Its level (0 to 10000) is driven by mCurrentProgress, so 10000 draws a full bar.
	 */
	private ClipDrawable mProgressBar = null;
	/**
	 * Kept in drawable level units, not percent: 10000 equals 100%, and mRunnable can push it past
	 * 10000.
	 */
	private int mCurrentProgress = 0;
	private TextView mProgressBarLabel = null;
	/**
	 * SetExtractProgress caps it at 99, so only the thread started by CheckAllExtractFinished sets
	 * 100, and 100 is what lets mRunnable hand off to the next load step.
	 */
	private int mTargetPercent = 0; // [0, 100]
	/**
	 * Latch that makes mRunnable hand off to CheckNextLoadStep at most once per extraction screen.
	 */
	private boolean mIsPercentChecked = false;
	/**
	 * Set by ExtractAll so that, when the splash fade-out ends, onAnimationEnd shows the loading
	 * screen instead of moving to the next load step; cleared once that screen is shown.
	 */
	private boolean mNeedExtratDataAndShowLoadingAnimation = false;
	/**
	 * True from ExtractAll until the thread started by CheckAllExtractFinished clears it; while
	 * true, onStart and onResume skip RenameUnityData and CheckNeedReExtractResources returns
	 * false.
	 */
	private boolean mIsExtracting = false;
	/**
	 * Wall-clock milliseconds; their difference gives the total extraction time that is logged and
	 * reported.
	 */
	private long mBeginExtractTime = 0;
	private long mEndExtractTime = 0;
	/**
	 * Sampled only when Utile.GetAndroidVersionCode() is 28 or lower; on newer versions both stay
	 * 0 in the reports.
	 */
	private int mBeginExtractPSS = 0;
	private int mEndExtractPSS = 0;

	/**
	 * Number of archive parts that reported success; SetExtractSucceeded compares it with
	 * Utile.kZ7RESOURCE_COUNT.
	 */
	private int mExtractingResourcesCount = 0;
	/**
	 * Pending flag for the archive side; ExtractAll sets it and SetExtractSucceeded clears it
	 * after the last part.
	 */
	private boolean mIsExtractingResources = false;
	/**
	 * Pending flag for the libResources.so side; cleared on every path of ExtractLibResources
	 * except an extractor error.
	 */
	private boolean mIsExtractingLibResources = false; // for CheckAllExtractFinished
	/**
	 * Set inside the synchronized block so the finish work runs once; only ExtractAll resets it.
	 */
	private boolean mIsExtractFinishing = false; // for CheckAllExtractFinished
	/**
	 * Keeps TryToDeleteUnity4 from starting a second cleanup thread while one is marked as
	 * running.
	 */
	private	boolean mIsCleaningUnity4 = false;
	/**
	 * Path of the _extractor_ marker file whose presence means the last extraction finished; empty
	 * until onCreate or CheckNeedReExtractResources assigns it.
	 */
	private String mExtratorPath = "";
	/**
	 * Counts progress messages over all parts; mAllNeedUnzipCnt sums the file totals the parts
	 * report, and mCalcExtractTotalCount counts how many parts have reported a total.
	 */
	protected int mCurrentUnZipCnt = 0;
	protected int mAllNeedUnzipCnt = 0;
	protected int mCalcExtractTotalCount = 0;

	/**
	 * Puts a staged "<path>.new" file in place of "<path>": if the ".new" file exists, the old
	 * file is removed and the new one renamed onto its name, and each outcome is logged and
	 * reported. With no ".new" file nothing changes. Example: with "liblogic.bytes" and
	 * "liblogic.bytes.new" both present, only "liblogic.bytes" (holding the new contents) is left
	 * if both steps succeed.
	 */
	protected void RenameFile(String filePath) {
		try {

			String newFilePath = filePath + ".new";
			File file = new File(newFilePath);
			if (file.exists()) {
				File oldFile = new File(filePath);
				try {
					if (oldFile.exists()) {
						{
							// The old file is first renamed to "<path>.tem" so its name is free at
							// once, even if deleting the renamed copy fails; if the rename fails
							// it is deleted in place.
							String tmpPath = filePath + ".tem";
							File bakFile = new File(tmpPath);
							if (oldFile.renameTo(bakFile)) {
								bakFile.delete();
							} else {
								oldFile.delete();
							}
						}

						String logMsg = "RenameFile, delete old: " + filePath;
						Log.d("MobaGameMainActivity", logMsg);
						SDKReportClient
								.SendError("MobaGameMainActivity, " + logMsg);
					} else {
						if (Utile.isDebug()) {
							Utile.LogDebug("MobaGameMainActivity",
									"RenameFile, don't have old: " + filePath);
						}
					}

				} catch (Throwable t) {
					String logMsg = "RenameFile, delete old: " + filePath
							+ ", Throwable: " + t.toString();
					Log.e("MobaGameMainActivity", logMsg);
					SDKReportClient.SendError("MobaGameMainActivity, " + logMsg);
				}
				try {

					// The rename is done inside the message text, so its boolean result is logged
					// and reported; if it fails, the ".new" file stays and the next call tries
					// again.
					String logMsg = "RenameFile, rename ret: "
							+ file.renameTo(oldFile) + ", new: "
							+ newFilePath + ", old: " + filePath;
					Log.d("MobaGameMainActivity", logMsg);
					SDKReportClient.SendError("MobaGameMainActivity, " + logMsg);
				} catch (Throwable t) {
					String logMsg = "RenameFile, rename new: " + newFilePath
							+ ", old: " + filePath + ", Throwable: "
							+ t.toString();
					Log.e("MobaGameMainActivity", logMsg);
					SDKReportClient.SendError("MobaGameMainActivity, " + logMsg);
				}
			} else {
				if (Utile.isDebug()) {
					Utile.LogDebug("MobaGameMainActivity",
							"RenameFile, don't have new: " + newFilePath);
				}
			}
		} catch (Throwable throwable) {
			Log.e("MobaGameMainActivity",
					"RenameFile, Throwable: " + throwable.toString());
		}
	}
	
	/**
	 * Looks for a "dragon" folder under the persistent data path and under the app files
	 * directory. If either exists, a background thread waits 500 ms and then deletes both;
	 * otherwise, or while a cleanup is marked as running, it returns at once.
	 */
	protected void TryToDeleteUnity4() {
		if(mIsCleaningUnity4) {
			return;
		}
		
		boolean isNeedDelete = false;
		try {
			// Each probe has its own try, so a throw while resolving one path still lets the other
			// path be checked.
			String dragonPath = DeviceEnvironment.GetPersistentDataPath() + "/dragon";
			File dragonFolder = new File(dragonPath);
			if(dragonFolder.exists()) {
				isNeedDelete = true;
			}
		} catch(Throwable e) {
			
		}
		
		if (isNeedDelete == false) {
			try {
				String dragonPath = ActivityInstanceManager.GetCurrentActivity().getFilesDir().getAbsolutePath() + "/dragon";
				File dragonFolder = new File(dragonPath);
				if(dragonFolder.exists()) {
					isNeedDelete = true;
				}
			} catch(Throwable e) {
				
			}
		}
		
		if(isNeedDelete == false) {
			return;
		}
		
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Background priority keeps the recursive delete from competing with the
						// UI thread.
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					} catch (Throwable tp) {
					}

					try {
						Thread.sleep(500);
					} catch (Throwable t) {
					}
					
					{
						try {
							long beginTime = System.currentTimeMillis();
							String dragonPath = DeviceEnvironment.GetPersistentDataPath() + "/dragon";
							File dragonFolder = new File(dragonPath);
							try {
								// Both folders are deleted whichever one was found, and each
								// deletion failure is logged on its own, so one failure does not
								// stop the other.
								DirectoryUtil.DeleteDirectory(dragonFolder);
							} catch (Throwable t) {
								Log.d("MobaGameMainActivity", "TryToDeleteUnity4, DeleteDirectory: " + dragonPath + " Throwable: " + t.toString());
							}
							Log.d("MobaGameMainActivity", "TryToDeleteUnity4, elapsed time: " + (System.currentTimeMillis() - beginTime) + " milliseconds, folder: "
									+ dragonPath);
						} catch (Throwable tt) {
							tt.printStackTrace();
						}
					}
					
					{
						try {
							long beginTime = System.currentTimeMillis();
							String dragonPath = ActivityInstanceManager.GetCurrentActivity().getFilesDir().getAbsolutePath() + "/dragon";
							File dragonFolder = new File(dragonPath);
							try {
								DirectoryUtil.DeleteDirectory(dragonFolder);
							} catch (Throwable t) {
								Log.d("MobaGameMainActivity", "TryToDeleteUnity4, DeleteDirectory: " + dragonPath + " Throwable2: " + t.toString());
							}
							Log.d("MobaGameMainActivity", "TryToDeleteUnity4, elapsed time: " + (System.currentTimeMillis() - beginTime) + " milliseconds, folder2: "
									+ dragonPath);
						} catch (Throwable tt) {
							tt.printStackTrace();
						}
					}
					
					// Cleared on the worker thread after both deletions, so a later call can start
					// a new cleanup.
					mIsCleaningUnity4 = false;
				}
			}).start();
			
			// Set on the calling thread just after the thread is started.
			mIsCleaningUnity4 = true;
		} catch(Throwable throwable) {
			if (Utile.isDebug()) {
				Utile.LogError("MobaGameMainActivity",
						"TryToDeleteUnity4, Throwable: " + throwable.toString());
			}
		}
	}

	/**
	 * Invalidates the last extraction. Up to 10 attempts remove the _extractor_ marker (rename to
	 * "_temp" and delete, or delete in place if the rename fails), stopping as soon as it is gone.
	 * Then the extracted libraries and folders, the liblogic applib and the "__New_Logic_Dir__"
	 * preference are cleared. deleteBy only labels the log and report messages.
	 */
	protected void __DeleteExtractorFile__(String deleteBy) {
		int c = 0;
		while (c < 10) {
			try {
				File file = new File(mExtratorPath);
				// A missing marker ends the loop at once, so the cleanup below still runs when
				// there was nothing to delete.
				if (file.exists() == false) {
					break;
				}

				File bakFile = new File(mExtratorPath + "_temp");
				boolean isDelete = false;
				boolean isRenameSuccess = file.renameTo(bakFile);
				if (isRenameSuccess) {
					isDelete = bakFile.delete();
				} else {
					isDelete = file.delete();
				}
				if (isDelete) {
					break;
				}

				// Reached only when the delete returned false; the failure is reported and the
				// loop tries again.
				String errorMsg = "__DeleteExtractorFile__, by: " + deleteBy
						+ ", failed from rename: " + (isRenameSuccess ? 1 : 0);
				Log.e("MobaGameMainActivity", errorMsg);
				SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
			} catch (Throwable throwable) {
				String errorMsg = "__DeleteExtractorFile__, by: " + deleteBy
						+ ", Throwable: " + throwable.toString();
				Log.e("MobaGameMainActivity", errorMsg);
				SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
			}

			++c;
		}

		// Runs whether or not the marker could be removed, so stale extracted data never stays
		// behind once the marker is in doubt.
		DeleteExtractFolders();
		DynamicSOLoader.SetCurrentActivity(this);
		DynamicSOLoader.DeleteApplib("liblogic");

		Utile.SetSharedPreferences(this, "__New_Logic_Dir__", "", true);
	}

	/**
	 * Removes the three per-architecture liblogic.bytes files and the UnityData, UnityData_NEW,
	 * UnityData_NEW_Backup and version directories under the persistent assets root. Removing
	 * version/ also removes realversion.xml, which CheckNeedDeleteExtractorFlag looks for.
	 */
	private void DeleteExtractFolders() {
		String root = DeviceEnvironment.GetPersistentAssetsDataPath();
		Utile.tryDeleteFile("DeleteExtractFolders", root + "comlibs/armeabi-v7a/liblogic.bytes");
		Utile.tryDeleteFile("DeleteExtractFolders", root + "comlibs/arm64-v8a/liblogic.bytes");
		Utile.tryDeleteFile("DeleteExtractFolders", root + "comlibs/x86/liblogic.bytes");
		Utile.tryDeleteDirectory("DeleteExtractFolders", root + "UnityData/");
		Utile.tryDeleteDirectory("DeleteExtractFolders", root + "UnityData_NEW/");
		Utile.tryDeleteDirectory("DeleteExtractFolders", root + "UnityData_NEW_Backup/");
		Utile.tryDeleteDirectory("DeleteExtractFolders", root + "version/");
	}

	/**
	 * Returns false when exists() throws, so callers treat a file they cannot check as missing.
	 */
	private boolean IsFileExist(String path) {
		File f = new File(path);
		boolean result = false;
		
		try {
			result = f.exists();
		} catch (Throwable throwable) {
			Log.e("MobaGameMainActivity", throwable.toString());
		}
		
		return result;
	}

	/**
	 * Invalidates the extraction when none of the three liblogic.bytes files exists, or when
	 * global-metadata.dat is missing from both UnityData and UnityData_NEW. The early return keeps
	 * the cleanup from running twice. Example: with only the arm64-v8a file present, the first
	 * test fails and only the metadata test can trigger the cleanup.
	 */
	protected void CheckIsFileDeleteed() {
		String root = DeviceEnvironment.GetPersistentAssetsDataPath();

		String _32Path = root + "comlibs/armeabi-v7a/liblogic.bytes";
		String _64Path = root + "comlibs/arm64-v8a/liblogic.bytes";
		String _x86Path = root + "comlibs/x86/liblogic.bytes";
		if ((false == IsFileExist(_32Path)) && (false == IsFileExist(_64Path))
				&& (false == IsFileExist(_x86Path))) {
			__DeleteExtractorFile__("liblogic");
			return;
		}

		String globalPath = root
				+ "UnityData/Managed/Metadata/global-metadata.dat";
		String globalNewPath = root
				+ "UnityData_NEW/Managed/Metadata/global-metadata.dat";
		if ((false == IsFileExist(globalPath))
				&& (false == IsFileExist(globalNewPath))) {
			__DeleteExtractorFile__("global-metadata");
		}
	}

	/**
	 * Runs the checks in order. A missing realversion.xml while the marker exists clears
	 * everything and stops. Otherwise any staged ".new" files are put in place, and then
	 * deleteLibsInstead is set by a missing liblogic for this CPU, by an engine-flavour mismatch
	 * or by an engine version change. Throwables are reported, not rethrown.
	 */
	protected void CheckNeedDeleteExtractorFlag() {
		try {
			// The _extractor_ flag file is written after a successful extraction

			String root = DeviceEnvironment.GetPersistentAssetsDataPath();
			File file = new File(mExtratorPath);

			String realVersionPath = root + "version/android/realversion.xml";
			boolean _realVersionExisted = false;
			if ((new File(realVersionPath)).exists()) {
				_realVersionExisted = true;
			}

			if ((false == _realVersionExisted) && (true == file.exists())) {
				__DeleteExtractorFile__("realversion");
				return;
			}

			String _32Path = root + "comlibs/armeabi-v7a/liblogic.bytes";
			String _64Path = root + "comlibs/arm64-v8a/liblogic.bytes";
			String _x86Path = root + "comlibs/x86/liblogic.bytes";
			String globalPath = root
					+ "UnityData/Managed/Metadata/global-metadata.dat";

			// The staged ".new" files are put in place before the architecture check, so a freshly
			// delivered liblogic counts as present.
			RenameFile(_32Path);
			RenameFile(_64Path);
			RenameFile(_x86Path);
			RenameFile(globalPath);

			boolean deleteLibsInstead = false;
			String deleteReason = "";

			// Delete extractor file if the liblogic for the current CPU
			// architecture is missing
			int cpuArchType = 0;
			// cpuArchType stays 0 if the native call throws; 0 matches no branch below, so the
			// architecture check is skipped.
			try {
				cpuArchType = DeviceEnvironment.NativeGetCPUArchitecture();
			} catch (Throwable t) {
				if (Utile.isDebug()) {
					Utile.LogDebug("MobaGameMainActivity", t.toString());
				}
			}
			// 2 selects the armeabi-v7a path, 3 the arm64-v8a path and 1 the x86 path, the same
			// mapping canStartUnity uses.
			if (cpuArchType == 2) {
				if (file.exists()) {
					if ((new File(_32Path)).exists() == false) {
						deleteLibsInstead = true;
						deleteReason = "32 Bit Replaced 64 Bit";
						String errorMsg = "Can't find: " + _32Path;
						Log.w("MobaGameMainActivity", errorMsg);
						// Only deleteReason is sent in the report; the message with the missing
						// path goes to the local log.
						SDKReportClient.SendError("MobaGameMainActivity, "
								+ deleteReason);
					}
				}
			} else if (cpuArchType == 3) {
				if (file.exists()) {
					if ((new File(_64Path)).exists() == false) {
						deleteLibsInstead = true;
						deleteReason = "64 Bit Replaced 32 Bit";
						String errorMsg = "Can't find: " + _64Path;
						Log.w("MobaGameMainActivity", errorMsg);
						SDKReportClient.SendError("MobaGameMainActivity, "
								+ deleteReason);
					}
				}
			} else if (cpuArchType == 1) {
				if (file.exists()) {
					if ((new File(_x86Path)).exists() == false) {
						deleteLibsInstead = true;
						deleteReason = "x86 32 Bit Replaced";
						String errorMsg = "Can't find: " + _x86Path;
						Log.w("MobaGameMainActivity", errorMsg);
						SDKReportClient.SendError("MobaGameMainActivity, "
								+ deleteReason);
					}
				}
			}

			Log.d("MobaGameMainActivity",
					"CheckNeedDeleteExtractorFlag, Check2017Or2019Override...");
			// The override check comes first, and CheckEngineUpgrade runs only when there is no
			// override, so an override leaves "__LastLaunchEngineVersion__" unchanged.
			int overrideType = Check2017Or2019Override();

			if (overrideType > 0) {
				if (overrideType == 1) {
					deleteReason = "2017Override2019";
				} else if (overrideType == 2) {
					deleteReason = "2019Override2017";
				}

				deleteLibsInstead = true;
				// The reason is kept in "__CheckEngineOverride__" preferences, the same key used
				// for "EngineUpgrade" below.
				Utile.SetSharedPreferences(this, "__CheckEngineOverride__",
						deleteReason, true);
			} else {
				Log.d("MobaGameMainActivity",
						"CheckNeedDeleteExtractorFlag, CheckEngineUpgrade...");
				boolean isEngineUpgrade = CheckEngineUpgrade();
				if (isEngineUpgrade) {
					deleteLibsInstead = true;
					deleteReason = "EngineUpgrade";
					Utile.SetSharedPreferences(this,
							"__CheckEngineOverride__", "EngineUpgrade", true);
				}
			}

			// The marker must still exist; if the realversion check or an earlier step already
			// removed it, nothing is cleaned a second time.
			if (true == deleteLibsInstead && (file.exists())) {
				__DeleteExtractorFile__(deleteReason);
			}
		} catch (Throwable throwable) {
			String errorMsg = "CheckNeedDeleteExtractorFlag, Throwable:"
					+ throwable.toString();
			SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
		}
	}

	// 0: No override
	// 1: 2017 override 2019
	// 2: 2019 override 2017
	private int Check2017Or2019Override() {
		// Compares the APK flavour (Is2019OrNewer) with the flag2019OrNewer file that the last
		// extraction left behind. A newer APK with no flag gives 2. An older APK with the flag
		// present gives 1 and deletes the flag. Every other case, including any throw, gives 0.
		int overrideType = 0;
		try {
			String root = DeviceEnvironment.GetPersistentAssetsDataPath();
			String newEngineFlagPath = root + "flag2019OrNewer";
			File _2019OrNewer = new File(newEngineFlagPath);

			if (Is2019OrNewer()) {
				Log.d("MobaGameMainActivity",
						"Check2017Or2019Override, is2019OrNewer");

				if (false == _2019OrNewer.exists()) {
					overrideType = 2;
					String errorMsg = "Check2017Or2019Override, 2019 Override 2017, can not find: "
							+ newEngineFlagPath;
					Log.w("MobaGameMainActivity", errorMsg);
					SDKReportClient.SendError("MobaGameMainActivity, "
							+ "2019 Override 2017");
				}
			} else {
				Log.d("MobaGameMainActivity",
						"Check2017Or2019Override, is2017OrNewer");

				if (_2019OrNewer.exists()) {
					overrideType = 1;
					String errorMsg = "Check2017Or2019Override, 2017 Override 2019, find: "
							+ newEngineFlagPath;
					Log.w("MobaGameMainActivity", errorMsg);
					SDKReportClient.SendError("MobaGameMainActivity, "
							+ "2017 Override 2019");

					// Deleting the stale flag keeps it in line with the older APK, because
					// CheckAllExtractFinished recreates the flag only when Is2019OrNewer is true.
					try {
						File bakFile = new File(newEngineFlagPath + "_temp");
						if (_2019OrNewer.renameTo(bakFile)) {
							bakFile.delete();
						} else {
							_2019OrNewer.delete();
						}
					} catch (Throwable throwable) {
						String msg = "Check2017Or2019Override, delete Throwable: "
								+ throwable.toString();
						Log.e("MobaGameMainActivity", msg);
						SDKReportClient
								.SendError("MobaGameMainActivity, "
										+ "Check2017Or2019Override, is2017OrNewer, delete, Throwable: "
										+ throwable.toString());
					}
				}
			}
		} catch (Throwable throwable) {
			String errorMsg = "Check2017Or2019Override, Throwable: "
					+ throwable.toString();
			Log.e("MobaGameMainActivity", errorMsg);
			SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
		}

		return overrideType;
	}

	/**
	 * Returns true and stores the current version when the stored "__LastLaunchEngineVersion__"
	 * differs from GetEngineVersion or is missing or empty. Example: stored "a-1" and current
	 * "a-2" gives true and stores "a-2", so the next launch gives false. With no stored value the
	 * first call also returns true.
	 */
	private boolean CheckEngineUpgrade() {
		String currentEngineVersion = GetEngineVersion();
		String lastLaunchEngineVersion = Utile.GetSharedPreferences(this,
				"__LastLaunchEngineVersion__", "");
		if (lastLaunchEngineVersion != null && lastLaunchEngineVersion.isEmpty() == false) {
			if (false == currentEngineVersion.contentEquals(lastLaunchEngineVersion)) {
				Utile.SetSharedPreferences(this, "__LastLaunchEngineVersion__", currentEngineVersion, true);
				Log.d("MobaGameMainActivity", "CheckEngineUpgrade, currentEngineVersion: " + currentEngineVersion + ", lastLaunchEngineVersion: " + lastLaunchEngineVersion);
				return true;
			}
		} else {
			Utile.SetSharedPreferences(this, "__LastLaunchEngineVersion__", currentEngineVersion, true);
			Log.d("MobaGameMainActivity", "CheckEngineUpgrade, currentEngineVersion: " + currentEngineVersion);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Joins the engine version and the inner version with "-"; null parts become empty, so the
	 * result is never null, for example "-" when both are null. An empty or null part is also
	 * reported as an error.
	 */
	private String GetEngineVersion() {
		String engineVersion = AppInfo.getEngineVersion();
		String engineInnerVersion = AppInfo.getEngineInnerVersion();
		if(TextUtils.isEmpty(engineVersion) || TextUtils.isEmpty(engineInnerVersion)) {
			SDKReportClient.SendError("MobaGameMainActivity, GetEngineVersion Error");
		}
		
		// Don't return null
		if(null == engineVersion) {
			engineVersion = "";
		}
		if(null == engineInnerVersion) {
			engineInnerVersion = "";
		}
		
		return (engineVersion + "-" + engineInnerVersion);
	}

	/**
	 * True exactly when the asset unity_commands.txt can be opened; the stream is closed at once
	 * because only its presence matters.
	 */
	private boolean Is2019OrNewer() {
		boolean result = false;
		InputStream is = null;

		try {
			is = getResources().getAssets().open("unity_commands.txt");
			result = true;
		} catch (Throwable throwable) {

		}

		if (null != is) {
			try {
				is.close();
			} catch (Throwable throwable) {
				try {
					Log.e("MobaGameMainActivity",
							"Is2019OrNewer, unity_commands.txt close Throwable: "
									+ throwable.toString());
				} catch (Throwable throwable2) {
					Log.e("MobaGameMainActivity",
							"Is2019OrNewer, Throwable: "
									+ throwable2.toString());
				}
			}
		}

		return result;
	}

	/**
	 * Makes sure the persistent data path and its dragon2017 and dragon2017/assets subfolders
	 * exist; mkdirs results are not checked, and throws are reported.
	 */
	private void CreateAssetsFolders() {
		try {
			String curPath = DeviceEnvironment.GetPersistentDataPath();
			File file = new File(curPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			file = new File(curPath, "/dragon2017");
			if (!file.exists()) {
				file.mkdirs();
			}

			file = new File(curPath, "/dragon2017/assets");
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Throwable throwable) {
			String errorMsg = "CreateAssetsFolders, Throwable: "
					+ throwable.toString();
			Log.e("MobaGameMainActivity", errorMsg);
			SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
		}
	}

	/**
	 * Returns true when an extraction is running or has just been started, and false when there is
	 * nothing to extract. Outside a running extraction it resets the extraction state, reruns the
	 * invalidation checks, and calls ExtractAll when the marker is missing and the first archive
	 * part is in the assets.
	 */
	@Override
	protected boolean CheckNeedReExtractResources() {

		if (Utile.isDebug()) {
			Utile.LogDebug("MobaGameMainActivity", "CheckNeedReExtractResources...");
		}

		if (true == mIsExtracting) {
			Log.w("MobaGameMainActivity", "CheckNeedReExtractResources, mIsExtracting is true");
			return false;
		}
		
		if (true == mNeedWaitExtrat || true == mNeedExtratDataAndShowLoadingAnimation || true == mIsExtracting) {
			Log.w("MobaGameMainActivity", "CheckNeedReExtractResources, reenter");
			return true;
		}
		
		// Resets counters and flags so the new check does not see values left by an earlier
		// extraction.
		mNeedWaitExtrat = false;
		mNeedExtratDataAndShowLoadingAnimation = false;
		mIsExtracting = false;
		mExtractingResourcesCount = 0;
		mIsExtractingResources = false;
		mIsExtractingLibResources = false;
		mTargetPercent = 0;
		mIsPercentChecked = false;

		ActivityInstanceManager.SetupEnvironment(this);
		FileUtile.SetAssetManager(getAssets());
		CheckNeedDeleteExtractorFlag();

		// Recomputed here because it depends on the persistent assets path that SetupEnvironment
		// has just prepared.
		mExtratorPath = DeviceEnvironment.GetPersistentAssetsDataPath()
				+ "_extractor_";
		File extractoFlagor = new File(mExtratorPath);

		try {
			if (extractoFlagor.exists()) {
				Log.d("MobaGameMainActivity",
						"CheckNeedReExtractResources, exists: "
								+ mExtratorPath);
				return false;
			}

			Log.w("MobaGameMainActivity",
					"CheckNeedReExtractResources, not exists: "
							+ mExtratorPath);
			// A missing marker means the last extraction never finished or was invalidated, so
			// leftover data is cleared before a new extraction.
			__DeleteExtractorFile__("_extractor_");
		} catch (Throwable t) {
			Log.e("MobaGameMainActivity",
					"CheckNeedReExtractResources, _extractor_ exists Throwable: "
							+ t.toString());
		}

		// With no archive in the assets there is nothing to extract, so false lets the normal
		// start continue.
		boolean needExtractResources = FileUtile
				.IsFileExist(Utile.Z7RESOURCE_NAME);
		if (!needExtractResources) {
			if (Utile.isDebug()) {
				Utile.LogDebug("MobaGameMainActivity", "don't have "
						+ Utile.Z7RESOURCE_NAME);
			}
			return false;
		}

		ExtractAll("ReExtract Begin");
		return true;
	}

	/**
	 * Returns true when no archive is in the assets. Returns false when the marker is missing or
	 * when the liblogic for this CPU is missing, clearing the leftovers in both cases. An existing
	 * liblogic only has its timestamps logged and reported; that never changes the result. An
	 * unknown architecture leaves logicBytes null and the result true.
	 */
	private boolean canStartUnity() {
		boolean canRun = true;
		
		if (!FileUtile.IsFileExist(Utile.Z7RESOURCE_NAME)) {
			SDKReportClient.SendError("canStartUnity, NOT EXIST: "
					+ Utile.Z7RESOURCE_NAME);
			return true;
		}

		File extractoFlagor = new File(mExtratorPath);
		if (false == extractoFlagor.exists()) {
			String log = "canStartUnity, Need unzip because no: "
					+ mExtratorPath;
			Log.w("MobaGameMainActivity", log);
			SDKReportClient.SendError(log);
			
			__DeleteExtractorFile__("_extractor_");
			canRun = false;
			return canRun;
		}

		try {
			File logicBytes = null;
			int architecture = DeviceEnvironment.NativeGetCPUArchitecture();
			String root = DeviceEnvironment.GetPersistentAssetsDataPath();
			if (architecture == 2) {
				String _32Path = root + "comlibs/armeabi-v7a/liblogic.bytes";
				logicBytes = new File(_32Path);
			} else if (architecture == 3) {
				String _64Path = root + "comlibs/arm64-v8a/liblogic.bytes";
				logicBytes = new File(_64Path);
			} else if (architecture == 1) {
				String _x86Path = root + "comlibs/x86/liblogic.bytes";
				logicBytes = new File(_x86Path);
			}

			if (null != logicBytes) {
				if (logicBytes.exists()) {
					long logicLastModified = logicBytes.lastModified();
					long appFirstInstallTime = Utile
							.getAppFirstInstallTime(this);
					long appLastUpdateTime = Utile.getAppLastUpdateTime(this);
					String hitBug = "logicLastModified: "
							+ logicLastModified
							+ ", length: "
							+ (logicBytes.length())
							+ ", appLastUpdateTime: "
							+ appLastUpdateTime
							+ ", appFirstInstallTime: "
							+ appFirstInstallTime;
					// A zero timestamp means the time is unknown, so it is only reported and the
					// start is still allowed.
					if (0 == logicLastModified || 0 == appLastUpdateTime) {
						String err = "canStartUnity, time error, " + hitBug;
						Log.w("MobaGameMainActivity", err);
						SDKReportClient.SendError(err);
					} else if (logicLastModified > 0 && appLastUpdateTime > 0
							&& logicLastModified < appLastUpdateTime) {
						String err = "canStartUnity, version error, " + hitBug;
						Log.e("MobaGameMainActivity", err);
						SDKReportClient.SendError(err);
					} else {
						Log.d("MobaGameMainActivity", "canStartUnity, " + hitBug);
					}
				} else {
					canRun = false;
					String errMsg = "canStartUnity, can't find liblogic: " + architecture;
					Log.e("MobaGameMainActivity", errMsg);
					SDKReportClient.SendError(errMsg);
					__DeleteExtractorFile__("liblogic");
				}
			}
		} catch (Throwable throwable) {
			String err = "canStartUnity, Throwable: " + throwable.toString();
			Log.e("MobaGameMainActivity", err);
			SDKReportClient.SendError(err);
		}

		return canRun;
	}
	
	/**
	 * Sets up the device, app-info and report services, then labels the runtime. CheckResources
	 * must run before the checks because they read Utile.Z7RESOURCE_NAME. If canStartUnity passes,
	 * the splash wait is cleared and the data copy and dex load run directly; otherwise ExtractAll
	 * starts a full extraction.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AndroidUtile.initGPM(this.getApplication(),
				MobaGameUnityActivity.class.getCanonicalName(),
				false);

		super.onCreate(savedInstanceState);

		DeviceInformation.Init(getApplicationContext(), this);
		DeviceInformation.FatchWifiStateInfo(this);
		DeviceEnvironment.ClearPersistentDataPathCache();
		// the launch's part of AppInfo (AppInitProvider did its Init): UUIDs and launch counts
		AppInfo.InitActivity(this, false);

		try {
			SDKReportClient.Init(MobaGameMainActivityWithExtractor.this, false);
			SDKReportClient.SendLogLite("Enter Application");
		} catch (Throwable throwable2) {
			Log.e("MobaGameMainActivity",
					"onCreate, SDKReportClient.Init, Throwable: "
							+ throwable2.toString());
		}
		
		if (Utile.isDebug()) {
			Utile.LogDebug("MobaGameMainActivity",
					"MobaGameMainActivityWithExtractor created");
		}
		// Cleared on each launch; ExtractAll sets it to "1", so after onCreate it is "1" only when
		// this launch extracts.
		Utile.SetSharedPreferences(this, "__If_Extracted_Resources__", "", true);

		mNeedWaitSplashFinished = true;
		mNeedExtratDataAndShowLoadingAnimation = false;
		mIsExtracting = false;
		mExtractingResourcesCount = 0;
		mIsExtractingResources = false;
		mIsExtractingLibResources = false;
		try {
			// Only labels the runtime in the logs: if loading fails the label is Mono; if it loads
			// and the native version call works, the label is repack; otherwise it is the plain
			// IL2CPP label.
			System.loadLibrary("il2cpp");

			try {
				int version = DeviceEnvironment.NativeGetIL2CPPVersion();
				Log.d("MobaGameMainActivity",
						"onCreate, This is Repack IL2CPP version: " + version);
				SDKReportClient.SendError(
						"onCreate, This is Repack IL2CPP version: " + version);
			} catch (Throwable t2) {
				Log.d("MobaGameMainActivity",
						"onCreate, This is Unity IL2CPP version");
				SDKReportClient.SendError(
						"onCreate, This is Unity IL2CPP version");
			}
		} catch (Throwable t) {
			Log.d("MobaGameMainActivity", "onCreate, This is Mono version");
			SDKReportClient.SendError("onCreate, This is Mono version");
		}
		
		try {
			mNeedWaitExtrat = false;
			mNeedWaitPercentFinished = false;

			ActivityInstanceManager.SetupEnvironment(this);
			FileUtile.SetAssetManager(getAssets());
			
			// Chooses the archive name and part count that the checks below and ExtractAll use.
			CheckResources();
			
			// Must be set before CheckNeedDeleteExtractorFlag and canStartUnity, which both read
			// the marker through this path.
			mExtratorPath = DeviceEnvironment.GetPersistentAssetsDataPath()
					+ "_extractor_";
			
			CreateAssetsFolders();
			CheckNeedDeleteExtractorFlag();
			CheckIsFileDeleteed();
			TryToDeleteUnity4();
			
			boolean result = canStartUnity();
			if (true == result) {
				mNeedWaitSplashFinished = false;
				
				RenameUnityData();
				LoadDexFromAPK();
			} else {
				ExtractAll("Extract Begin");
			}
		} catch (UnsatisfiedLinkError ule) {
			LoadDexFromAPK();
		} catch (Throwable throwable) {
			String error = "onCreate, Throwable: " + throwable.toString();
			ShowErrorDialog(error);
		}
	}
	
	/**
	 * Picks the first archive found among Resources.dat (1 part), Resources2-1.dat (2),
	 * Resources4-1.dat (4) and Resources8-1.dat (8). If none is found, the earlier Utile values
	 * are kept.
	 */
	private void CheckResources() {
		if (FileUtile.IsFileExist("Resources.dat")) {
			Utile.Z7RESOURCE_NAME = "Resources.dat";
			Utile.kZ7RESOURCE_COUNT = 1;
		} else if (FileUtile.IsFileExist("Resources2-1.dat")) {
			Utile.Z7RESOURCE_NAME = "Resources2-1.dat";
			Utile.kZ7RESOURCE_COUNT = 2;
		} else if (FileUtile.IsFileExist("Resources4-1.dat")) {
			Utile.Z7RESOURCE_NAME = "Resources4-1.dat";
			Utile.kZ7RESOURCE_COUNT = 4;
		} else if (FileUtile.IsFileExist("Resources8-1.dat")) {
			Utile.Z7RESOURCE_NAME = "Resources8-1.dat";
			Utile.kZ7RESOURCE_COUNT = 8;
		}
	}
	
	/**
	 * Starts a full extraction. It stops any running ticker, shows the splash, loads the dex, sets
	 * every pending flag, and records the start time and PSS. It then starts part 1 and each
	 * further part it finds, each with its own ExtractProgressHandler, and unpacks libResources.so
	 * on a new thread. Both pending flags are set before any work starts, so
	 * CheckAllExtractFinished cannot finish early.
	 */
	private void ExtractAll(String from) {
		
		if(null == from || from.isEmpty()) {
			from = "ExtractAll";
		}
		
		try {
			// A ticker left from an earlier screen would keep posting mRunnable; clearing mHandler
			// also lets ShowLoadAnimation build the screen again.
			if (mHandler != null) {
				Log.w("MobaGameMainActivity", "ExtractAll, mHandler is not null");
				mHandler.removeCallbacks(mRunnable);
				mHandler = null;
			}
		} catch (Throwable t) {
			Log.e("MobaGameMainActivity", from + ", removeCallbacks, Throwable: "+t.toString());
		}
		
		mNeedWaitSplashFinished = true;
		ShowSplashScreen();
		
		LoadDexFromAPK();

		mNeedWaitExtrat = true;
		mNeedExtratDataAndShowLoadingAnimation = true;
		mIsExtracting = true;

		mExtractingResourcesCount = 0;
		mIsExtractingResources = true;
		mIsExtractingLibResources = true;

		mCurrentProgress = 0;
		mTargetPercent = 0;
		mIsPercentChecked = false;
		mNeedWaitPercentFinished = true;
		mCurrentUnZipCnt = 0;
		mAllNeedUnzipCnt = 0;
		mCalcExtractTotalCount = 0;
		mIsExtractFinishing = false;
		
		// The extracted preference is set to "1" before any work, so it is already set if the
		// process dies during the extraction.
		Utile.SetSharedPreferences(this, "__First_Enter_After_Extract__", "");
		Utile.SetSharedPreferences(this, "__If_Extracted_Resources__", "1",
				true);
		mBeginExtractTime = System.currentTimeMillis();
		if (Utile.GetAndroidVersionCode() <= 28) {
			mBeginExtractPSS = Utile.GetTotalPSS(this);
		}

		String extPath = DeviceEnvironment.GetPersistentAssetsDataPath();

		int fileSize = 0;
		try {
			// Size in MB, rounded up: 5,000,000 bytes times 1/1048576 is about 4.77, which becomes
			// 5. It is only logged.
			fileSize = (int) Math.ceil(
					FileUtile.GetFileSize(Utile.Z7RESOURCE_NAME) * (1.0f / 1024 / 1024));

			String sizeMsg = from + ", fileName: " + Utile.Z7RESOURCE_NAME + ", fileSize: "
					+ fileSize + " MB";

			Log.d("MobaGameMainActivity", sizeMsg);
		} catch (Throwable t3) {
			Log.e("MobaGameMainActivity", from + ", GetFileSize Throwable: " + t3.toString());
		}
		
		// The handler is bound to Looper.myLooper(), so the progress callbacks run on the thread
		// that called ExtractAll, which is the UI thread when it comes from onCreate.
		Z7Extractor.startExtractAsset(getAssets(), Utile.Z7RESOURCE_NAME,
				extPath, new ExtractProgressHandler(Looper.myLooper(), this));
		// Sent right after the start, so the elapsed time covers only starting the extraction and
		// the end PSS is still its earlier value.
		SDKReportManager.getInstance().reportExtract(
				MobaGameMainActivityWithExtractor.this,
				from,
				System.currentTimeMillis() - mBeginExtractTime, Utile.Z7RESOURCE_NAME, mBeginExtractPSS, mEndExtractPSS, Utile.kZ7RESOURCE_COUNT);

		try {
			// Example: count 4 with "Resources4-1.dat" gives the suffix "4-1", and i from 2 to 4
			// yields Resources4-2.dat, Resources4-3.dat and Resources4-4.dat. "Resources.dat" does
			// not contain "1-1", so the loop is skipped. A part missing from the assets is
			// skipped.
			String kSeveralSuffix = Utile.kZ7RESOURCE_COUNT + "-1";
			if (Utile.Z7RESOURCE_NAME.contains(kSeveralSuffix)) {
				for (int i = 2; i <= Utile.kZ7RESOURCE_COUNT; ++i) {
					String nextFileName = Utile.Z7RESOURCE_NAME.replace(
							kSeveralSuffix, Utile.kZ7RESOURCE_COUNT + "-"
									+ (i));
					if (FileUtile.IsFileExist(nextFileName)) {
						try {
							fileSize = (int) Math.ceil(FileUtile
									.GetFileSize(nextFileName) * (1.0f / 1024 / 1024));

							String sizeMsg = from + ", fileName: " + nextFileName
									+ ", fileSize: " + fileSize + " MB";
							Log.d("MobaGameMainActivity", sizeMsg);
						} catch (Throwable t4) {
							Log.e("MobaGameMainActivity", from + ", GetFileSize Throwable 2: "
									+ t4.toString());
						}

						Z7Extractor
								.startExtractAsset(
										getAssets(),
										nextFileName,
										extPath,
										new ExtractProgressHandler(
												Looper.myLooper(), this));
						SDKReportManager.getInstance().reportExtract(
								MobaGameMainActivityWithExtractor.this,
								from,
								System.currentTimeMillis() - mBeginExtractTime, nextFileName, mBeginExtractPSS, mEndExtractPSS, Utile.kZ7RESOURCE_COUNT);
					}
				}
			}
		} catch (Throwable t3) {
			Log.e("MobaGameMainActivity",
					from + ", Throwable: " + t3.toString());
		}

		// Runs on its own thread, in parallel with the archive extraction; the two sides meet in
		// CheckAllExtractFinished.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ExtractLibResources();
			}
		}).start();
	}

	// Copies UnityData to UnityData_NEW
	protected void RenameUnityData() {
		// Runs only when UnityData exists and holds global-metadata.dat. UnityData_NEW is deleted
		// (up to 10 tries, stopping at the first success) and then copied again from UnityData
		// (also up to 10 tries). Runs at the end of an extraction and on each onStart and onResume
		// outside an extraction.
		try {
			String root = DeviceEnvironment.GetPersistentAssetsDataPath();
			String path = root + "UnityData/";
			File unityData = new File(path);
			if (unityData.exists() && unityData.isDirectory()) {
				File testFile = new File(root
						+ "UnityData/Managed/Metadata/global-metadata.dat");
				if (!testFile.exists()) {
					return;
				}

				LogService.I(
						"MobaGameMainActivity",
						"global-metadata length:" + testFile.length());

				long beginTime = System.currentTimeMillis();
				String newPath = root + "UnityData_NEW/";
				File newUnityData = new File(newPath);
				
				for (int i = 0; i < 10; ++i) {
					try {
						long deleteBeginTime = System.currentTimeMillis();
						DirectoryUtil.DeleteDirectory(newUnityData);
						Log.d("MobaGameMainActivity",
								"RenameUnityData, delete elapsed time: "
										+ (System.currentTimeMillis() - deleteBeginTime)
										+ " milliseconds, FROM: " + newPath);
						break;
					} catch (Throwable t) {
						String errorMsg = "RenameUnityData, DeleteDirectory, Throwable:"
								+ t.toString();
						Log.e("MobaGameMainActivity", errorMsg);
						SDKReportClient.SendError("MobaGameMainActivity, "
								+ errorMsg);
					}
				}

				for (int i = 0; i < 10; ++i) {
					try {
						long copyBeginTime = System.currentTimeMillis();
						DirectoryUtil.CopyDirectory(unityData, newUnityData);
						long copyEndTime = System.currentTimeMillis();
						Log.d("MobaGameMainActivity",
								"RenameUnityData, copy elapsed time: "
										+ (copyEndTime - copyBeginTime)
										+ " milliseconds, FROM: " + path
										+ ", TO: " + newPath);
						break;
					} catch (Throwable t2) {
						String ffmsg = t2.toString();
						String errorMsg = "RenameUnityData, CopyDirectory i:"
								+ (i + 1) + ", Throwable:" + ffmsg;
						// The free disk space is added only when the failure text contains "No
						// space left on device".
						if ((false == TextUtils.isEmpty(ffmsg))
								&& ffmsg.contains("No space left on device")) {
							errorMsg += " free:"
									+ AndroidUtile.GetFreeDiskSpace();
						}
						Log.e("MobaGameMainActivity", errorMsg);
						SDKReportClient.SendError("MobaGameMainActivity, "
								+ errorMsg);
					}
				}

				// The source and copy sizes of global-metadata.dat are logged side by side;
				// File.length() gives 0 for a missing copy, so a failed copy shows as "_0".
				long srcLen = testFile.length();
				long dstLen = (new File(newUnityData.getAbsolutePath(),
						"/Managed/Metadata/global-metadata.dat")).length();
				String msg = "RenameUnityData, elapsed time: "
						+ (System.currentTimeMillis() - beginTime)
						+ " milliseconds g-m-l:" + srcLen + "_"
						+ dstLen;
				Log.d("MobaGameMainActivity", msg);
			}
		} catch (Throwable throwable) {
			String ffmsg = throwable.toString();
			String errorMsg = "RenameUnityData, Throwable:" + ffmsg;
			
			Log.e("MobaGameMainActivity", errorMsg);
			SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
		}
	}

	/**
	 * Handler code 0; logs only.
	 */
	public void SetExtractStart() {
		LogService.I("MobaGameMainActivity", "SetExtractStart");
		if (Utile.isDebug()) {
			Log.d("MobaGameMainActivity", "SetExtractStart, elapsed time: " + (System.currentTimeMillis() - mBeginExtractTime) + " MS");
		}
	}

	/**
	 * Handler code 1: each part reports its file total once. Example: totals of 300 and 200 give
	 * mAllNeedUnzipCnt 500 and mCalcExtractTotalCount 2.
	 */
	public void SetExtractTotalCount(int count) {
		++mCalcExtractTotalCount;
		mAllNeedUnzipCnt += count;
		if (Utile.isDebug()) {
			Log.d("MobaGameMainActivity", "SetExtractTotalCount: " + mAllNeedUnzipCnt + ", elapsed time: " + (System.currentTimeMillis() - mBeginExtractTime) + " MS"
					+ ", count: " + mCalcExtractTotalCount + "/" + Utile.kZ7RESOURCE_COUNT);
		}
	}

	/**
	 * Handler code 2: every message is counted, but the percent is computed only after all parts
	 * have reported totals, because until then the divisor is incomplete. Example: 250 of 500
	 * gives 50. The result is capped at 99, and the loading screen appears at 25 if it is not
	 * shown yet.
	 */
	public void SetExtractProgress(long progress, String subject) {
		++mCurrentUnZipCnt;

		if (mCalcExtractTotalCount < Utile.kZ7RESOURCE_COUNT) {
			return;
		}

		// Float arithmetic avoids integer division, which would give 0 until every file is done.
		mTargetPercent = (int) (100.0f * mCurrentUnZipCnt / mAllNeedUnzipCnt);
		if (mTargetPercent >= 100) {
			Log.d("MobaGameMainActivity", "ExtractProgress is 100");
			mTargetPercent = 99;
		} else if (mTargetPercent >= 25 && mHandler == null) {
			ShowLoadAnimation("SetExtractProgress");
		}
	}

	// errorMessage can be null
	public void SetExtractFailed(int errorCode, String errorMessage) {
		// Handler code 3: records the end PSS, reports the code and message, and shows the error
		// screen. The pending flags stay set, so the finish step does not run.
		if (errorMessage == null) {
			errorMessage = "";
		}

		Log.e("MobaGameMainActivity", "SetExtractFailed, errorCode: "
				+ errorCode + ", errorMessage: " + errorMessage);
		String errorInfo = "Extract Error. (ErrorCode: " + errorCode
				+ ", ErrorMessage: " + errorMessage + ")";

		if (Utile.GetAndroidVersionCode() <= 28) {
			mEndExtractPSS = Utile.GetTotalPSS(this);
		}
		SDKReportManager.getInstance().reportExtract(
				MobaGameMainActivityWithExtractor.this,
				errorInfo,
				System.currentTimeMillis() - mBeginExtractTime,
				Utile.Z7RESOURCE_NAME, mBeginExtractPSS, mEndExtractPSS, Utile.kZ7RESOURCE_COUNT);
		ShowNoSpaceError(errorInfo);
	}

	/**
	 * Handler code 4: counts finished parts; only when the count reaches kZ7RESOURCE_COUNT is the
	 * archive side marked done and the finish tried.
	 */
	public void SetExtractSucceeded() {
		++mExtractingResourcesCount;

		Log.d("MobaGameMainActivity", "SetExtractSucceeded, elapsed time: " + (System.currentTimeMillis() - mBeginExtractTime) + " MS" + ", count: " + mExtractingResourcesCount
				+ "/" + Utile.kZ7RESOURCE_COUNT);

		if (mExtractingResourcesCount < Utile.kZ7RESOURCE_COUNT) {
			return;
		}

		mIsExtractingResources = false;
		CheckAllExtractFinished();
		LogService.I("MobaGameMainActivity", "SetExtractSucceeded");
	}

	/**
	 * Runs on the thread started by ExtractAll. It looks for libResources.so in the native library
	 * directory. If the file is absent, a copy is taken from the APK through extractFromJarFile
	 * and then extractFromZipFile. A found file is unpacked on another background thread. Paths
	 * that find nothing still clear the pending flag and try the finish, so only the archive side
	 * decides completion.
	 */
	private void ExtractLibResources() {
		final String rwPath = DeviceEnvironment.GetPersistentAssetsDataPath();
		// PSS is sampled once here (0 above version code 28) and captured by the callbacks below.
		final int unzipBeginPss = (Utile.GetAndroidVersionCode() <= 28) ? Utile
				.GetTotalPSS(this) : 0;

		try {
			File libResourcesSOFile = null;
			int fileSize = 0;
			boolean tryToUnzip = false;
			long beginTime = 0;

			// The do/while(false) lets break on success skip the tryToUnzip reset; every other
			// path falls through to it.
			do {
				ApplicationInfo applicationInfo = getApplicationContext()
						.getApplicationInfo();
				if (applicationInfo != null) {
					String nativeLibraryDir = applicationInfo.nativeLibraryDir;
					if (nativeLibraryDir != null
							&& (false == nativeLibraryDir.isEmpty())) {
						libResourcesSOFile = new File(nativeLibraryDir,
								"libResources.so");
						if (!libResourcesSOFile.exists()) {

							String path = extractFromJarFile();
							if (TextUtils.isEmpty(path)) {
								path = extractFromZipFile();
							}

							if (!TextUtils.isEmpty(path)) {
								libResourcesSOFile = new File(path);
							}
						}

						// The path is the copied file when a copy succeeded; otherwise it is still
						// the native-directory path, which does not exist.
						if (libResourcesSOFile.exists()) {
							tryToUnzip = true;
							try {
								fileSize = (int) Math.ceil(libResourcesSOFile
										.length() * (1.0f / 1024 / 1024));
							} catch (Throwable ignored) {
							}
							beginTime = System.currentTimeMillis();
							break;
						}

						String info = "ExtractLibResources, unzip 1, libResources.so is not exists in path: "
								+ libResourcesSOFile.getAbsolutePath();
						Log.w("MobaGameMainActivity", info);
					} else {
						String errInfo = "ExtractLibResources, unzip 1, nativeLibraryDir is null or empty";
						Log.e("MobaGameMainActivity", errInfo);
						SDKReportClient.SendError("MobaGameMainActivity, "
								+ errInfo);
					}
				} else {
					String errInfo = "ExtractLibResources, unzip 1, applicationInfo is null";
					Log.e("MobaGameMainActivity", errInfo);
					SDKReportClient.SendError("MobaGameMainActivity, "
							+ errInfo);
				}

				tryToUnzip = false;
			} while (false);

			if (tryToUnzip && libResourcesSOFile != null) {
				final long unzipFileSize = fileSize;
				final long unzipBeginTime = beginTime;

				try {
					final String libResourcesSOFilePath = libResourcesSOFile
							.getAbsolutePath();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								android.os.Process
										.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							} catch (Throwable tp) {
							}

							Log.d("MobaGameMainActivity",
									"Extract libResources.so Begin"
											+ ", fileName: libResources.so"
											+ ", fileSize: " + unzipFileSize
											+ " MB, unzipBeginPss: "
											+ unzipBeginPss + " MB");
							SDKReportManager.getInstance().reportExtract(
									MobaGameMainActivityWithExtractor.this,
									"Extract libResources.so Begin",
									System.currentTimeMillis() - unzipBeginTime, "libResources.so",
									unzipBeginPss, 0, Utile.kZ7RESOURCE_COUNT);
							Z7Extractor.extractFile(libResourcesSOFilePath,
									rwPath, new Z7Extractor.IExtractCallback() {
										@Override
										public void onError(int errorCode,
												String errorMessage) {
											// An extractor error does not clear
											// mIsExtractingLibResources, so
											// CheckAllExtractFinished never runs for this
											// extraction and only the error screen is shown.
											Log.e("MobaGameMainActivity",
													"ExtractLibResources, unzip libResources.so, onError, errorCode: "
															+ errorCode
															+ ", errorMessage: "
															+ errorMessage);
											String errInfo = "Extract libResources.so Error. (ErrorCode: "
													+ errorCode
													+ ", ErrorMessage: "
													+ errorMessage + ")";
											int unzipEndPss = (Utile
													.GetAndroidVersionCode() <= 28) ? Utile
													.GetTotalPSS(MobaGameMainActivityWithExtractor.this)
													: 0;
											SDKReportManager
													.getInstance()
													.reportExtract(
															MobaGameMainActivityWithExtractor.this,
															errInfo,
															System.currentTimeMillis()
																	- unzipBeginTime,
															"libResources.so",
															unzipBeginPss,
															unzipEndPss, Utile.kZ7RESOURCE_COUNT);
											ShowNoSpaceError(errInfo);
										}

										@Override
										public void onGetFileNum(
												int totalNumber) {
											if (Utile.isDebug()) {
												Log.d("MobaGameMainActivity",
														"ExtractLibResources, unzip libResources.so, onGetFileNum, totalFileCount: "
																+ totalNumber);
											}
										}

										@Override
										public void onProgress(String name,
												long total) {

										}

										@Override
										public void onStart() {
											if (Utile.isDebug()) {
												Log.d("MobaGameMainActivity",
														"ExtractLibResources, unzip libResources.so, onStart");
											}
										}

										@Override
										public void onSucceed() {
											long elapsedTime = System
													.currentTimeMillis()
													- unzipBeginTime;
											int unzipEndPss = (Utile
													.GetAndroidVersionCode() <= 28) ? Utile
													.GetTotalPSS(MobaGameMainActivityWithExtractor.this)
													: 0;
											Log.d("MobaGameMainActivity",
													"ExtractLibResources, unzip libResources.so, onSucceed, elapsed time: "
															+ elapsedTime
															+ " MS"
															+ ", from: "
															+ libResourcesSOFilePath
															+ ", unzipBeginPss: "
															+ unzipBeginPss
															+ " MB, unzipEndPss: "
															+ unzipEndPss
															+ " MB, threadCount: "
															+ Utile.kZ7RESOURCE_COUNT);
											SDKReportManager
													.getInstance()
													.reportExtract(
															MobaGameMainActivityWithExtractor.this,
															"Extract libResources.so End",
															elapsedTime, "",
															unzipBeginPss,
															unzipEndPss, Utile.kZ7RESOURCE_COUNT);
											// The flag is cleared before CheckAllExtractFinished
											// so the check sees this side as done; this runs on
											// the extractor callback thread, which is why the
											// check locks.
											mIsExtractingLibResources = false;
											// Removes the libResources applib, the same name
											// writeStream2Dat writes the copied library to.
											DynamicSOLoader
													.DeleteApplib("libResources");
											CheckAllExtractFinished();
										}
									});
						}
					}).start();
				} catch (Throwable throwable) {
					String errorMsg = "ExtractLibResources, unzip 2, Throwable: "
							+ throwable.toString();
					Log.e("MobaGameMainActivity", errorMsg);
					SDKReportClient.SendError("MobaGameMainActivity, "
							+ errorMsg);

					// A failure to start the thread counts as done, so a lost payload does not
					// stop the finish step.
					mIsExtractingLibResources = false;
					CheckAllExtractFinished();
				}
			} else {
				mIsExtractingLibResources = false;
				CheckAllExtractFinished();
			}
		} catch (Throwable throwable) {
			String errorMsg = "ExtractLibResources, unzip 1, Throwable:"
					+ throwable.toString();
			Log.e("MobaGameMainActivity", errorMsg);
			SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
			mIsExtractingLibResources = false;
			CheckAllExtractFinished();
		}
	}

	private String extractFromJarFile() {
		ClassLoader cl = MobaGameMainActivityWithExtractor.class
				.getClassLoader();
		String outputPath = null;
		InputStream is = null;
		try {
			Method method = cl.getClass().getMethod("findLibrary",
					String.class);
			method.setAccessible(true);
			String path = (String) method.invoke(cl, "Resources");
			String urlPath = "jar:file://" + path;

			try {
				URL url = new URL(urlPath);
				is = url.openConnection().getInputStream();
			} catch (Exception e1) {
				String errorMsg = "extractFromJarFile, OpenInputStream, Exception: "	+ e1.toString();
				Log.e("MobaGameMainActivity", errorMsg);
				SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
			}

			String temp = writeStream2Dat(is, "extractFromJarFile");
			if (!TextUtils.isEmpty(temp)) {
				outputPath = temp;
			}
		} catch (Exception e) {
			String logInfo = "extractFromJarFile, a, Exception: " + e.toString();
			LogService.E("MobaGameMainActivity", logInfo);
			Log.e("MobaGameMainActivity", logInfo);
			SDKReportClient.SendError("MobaGameMainActivity, " + logInfo);
		}

		return outputPath;
	}

	/**
	 * Uses the same findLibrary lookup and takes the text before the last "!" as the APK path; for
	 * example "/x/base.apk!/lib/arm64-v8a/libResources.so" gives "/x/base.apk". It then copies the
	 * first entry whose name ends in libResources.so. A path without "!" makes substring throw,
	 * and the method returns null.
	 */
	private String extractFromZipFile() {
		ClassLoader cl = MobaGameMainActivityWithExtractor.class
				.getClassLoader();
		String libraryPath = null;
		try {
			Method method = cl.getClass().getMethod("findLibrary",
					String.class);
			method.setAccessible(true);
			String path = (String) method.invoke(cl, "Resources");
			libraryPath = path.substring(0, path.lastIndexOf("!"));
		} catch (Exception e) {
			String logInfo = "extractFromZipFile, find apk, Exception: " + e.toString();
			Log.e("MobaGameMainActivity", logInfo);
			SDKReportClient.SendError("MobaGameMainActivity, " + logInfo);
		}
		
		if (TextUtils.isEmpty(libraryPath)) {
			return null;
		}

		InputStream is = null;
		ZipFile zipFile = null;

		ZipEntry zipEntry = null;
		try {
			zipFile = new ZipFile(libraryPath);
			Enumeration<?> enumeration = zipFile.entries();
			if (null == enumeration) {
				closeZipFile(zipFile);
				return null;
			}

			while (enumeration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				// The first matching entry wins, whatever ABI folder holds it.
				if (entry.getName().endsWith("libResources.so")) {
					zipEntry = entry;
					break;
				}
			}
		} catch (Exception e1) {
			String logInfo = "extractFromZipFile, find Resources Exception: " + e1.toString();
			LogService.E("MobaGameMainActivity", logInfo);
			Log.e("MobaGameMainActivity", logInfo);
			SDKReportClient.SendError("MobaGameMainActivity, " + logInfo);
		}

		// Every return after the ZipFile is opened goes through closeZipFile, which accepts null
		// when the open failed.
		if (null == zipEntry) {
			closeZipFile(zipFile);
			return null;
		}

		String result = null;
		try {
			is = zipFile.getInputStream(zipEntry);
			String temp = writeStream2Dat(is, "extractFromZipFile");
			if (!TextUtils.isEmpty(temp)) {
				result = temp;
			}
		} catch (Exception e) {
			String logInfo = "extractFromZipFile, find Resources Exception: " + e.toString();
			Log.e("MobaGameMainActivity", logInfo);
			SDKReportClient.SendError("MobaGameMainActivity, " + logInfo);
		}
		closeZipFile(zipFile);
		return result;
	}

	/**
	 * Accepts null, so callers can call it whether or not the ZipFile opened; close failures are
	 * only logged.
	 */
	private void closeZipFile(ZipFile zipFile) {
		if (null == zipFile) {
			return;
		}
		try {
			zipFile.close();
		} catch (Throwable t) {
			Log.e("MobaGameMainActivity", "closeZipFile, Throwable: " + t.toString());
		}
	}

	/**
	 * Copies the stream to the libResources applib path with an 8 KB buffer, deleting any existing
	 * file first. Returns the path only if the copy and the flush both succeed; otherwise it
	 * returns null and a partial file may remain. All three streams are closed, including the
	 * caller's, so callers must not reuse is.
	 */
	private String writeStream2Dat(InputStream is, String from) {
		if (null == is) {
			return null;
		}
		
		String outputPath = null;
		String result = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		do {
			outputPath = DynamicSOLoader.GetApplibPath("libResources");
			File out = new File(outputPath);
			if (out.exists()) {
				out.delete();
			}

			try {
				bis = new BufferedInputStream(is);
				bos = new BufferedOutputStream(new FileOutputStream(out));
				final int BUFFER_SIZE = 8192;
				byte[] buf = new byte[BUFFER_SIZE];
				while (true) {
					int len = bis.read(buf);
					if (len == -1) {
						break;
					} else {
						bos.write(buf, 0, len);
					}
				}
				bos.flush();
				result = outputPath;
			} catch (Exception e) {
				String logInfo = String.format(
						"writeStream2Dat, from:%s, Exception:%s", from,
						e.toString());
				LogService.E("MobaGameMainActivity", logInfo);
				Log.e("MobaGameMainActivity", logInfo);
				SDKReportClient.SendError("MobaGameMainActivity, " + logInfo);
			}
		} while (false);

		if (null != bos) {
			try {
				bos.close();
			} catch (Exception e2) {
				Log.e("MobaGameMainActivity", String.format(
						"writeStream2Dat, from:%s, close bos, Exception:%s",
						from, e2.toString()));
			}
		}

		if (null != bis) {
			try {
				bis.close();
			} catch (Exception e2) {
				Log.e("MobaGameMainActivity", String.format(
						"writeStream2Dat, from:%s, close bis, Exception:%s",
						from, e2.toString()));
			}
		}
		if (null != is) {
			try {
				is.close();
			} catch (Exception e2) {
				Log.e("MobaGameMainActivity", String.format(
						"writeStream2Dat, from:%s, close is, Exception:%s",
						from, e2.toString()));
			}
		}
		return result;
	}

	/**
	 * Called from the archive success path and from the libResources threads. The synchronized
	 * block lets one caller through once both pending flags are false, and sets the latch so
	 * others return. On the UI thread the data is copied, the marker files and engine version are
	 * written and the time is reported. A thread then sets mTargetPercent to 100, and a
	 * notification is posted if the app is in the background.
	 */
	private void CheckAllExtractFinished() {
		synchronized (this) {
			if (mIsExtractingResources) {
				return;
			}
			if (mIsExtractingLibResources) {
				return;
			}
			if (mIsExtractFinishing) {
				return;
			}
			mIsExtractFinishing = true;
		}
		
		final String rwPath = DeviceEnvironment.GetPersistentAssetsDataPath();
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						RenameUnityData();

						try {
							// The _extractor_ marker is written before realversion.xml is copied,
							// so if the process dies in between, CheckNeedDeleteExtractorFlag on
							// the next launch finds the marker without realversion.xml and clears
							// everything.
							File extractFile = new File(mExtratorPath);
							if (extractFile.exists()) {
								extractFile.delete();
							}
							extractFile.createNewFile();
							FileOutputStream fo = new FileOutputStream(extractFile, true);
							fo.write(1);
							fo.flush();
							fo.close();
						} catch (Throwable t) {
							String errorMsg = "OnExtractorFinished, write extrator Throwable: " + t.toString();
							ShowNoSpaceError(errorMsg);
						}

						try {
							File onceflag = new File(rwPath + "/onceflag.dat");
							if (onceflag.exists()) {
								onceflag.delete();
							}
							onceflag.createNewFile();
							FileOutputStream fo = new FileOutputStream(onceflag, true);
							fo.write(1);
							fo.flush();
							fo.close();
						} catch (Throwable t2) {
							String errorMsg = "OnExtractorFinished, write onceflag Throwable: " + t2.toString();
							ShowNoSpaceError(errorMsg);
						}

						// realversion.xml is the first file CheckNeedDeleteExtractorFlag looks
						// for; a failed copy is shown as an error.
						boolean copyResult = Utils.CopyAsset(getAssets(), "version/android/realversion.xml",
								rwPath + "version/android", "realversion.xml");
						if (!copyResult) {
							ShowNoSpaceError("OnExtractorFinished, copy realversion failed");
						}

						// Written only for the 2019-flavour APK, matching what
						// Check2017Or2019Override expects on the next launch.
						if (Is2019OrNewer()) {
							try {
								File flag2019OrNewer = new File(rwPath + "flag2019OrNewer");
								if (flag2019OrNewer.exists()) {
									flag2019OrNewer.delete();
								}
								flag2019OrNewer.createNewFile();

								FileOutputStream fo = new FileOutputStream(flag2019OrNewer, true);
								fo.write(1);
								fo.flush();
								fo.close();

								Log.d("MobaGameMainActivity", "OnExtractorFinished, Create flag2019OrNewer");
							} catch (Throwable throwable2) {
								String errorMsg2 = "OnExtractorFinished, write flag2019OrNewer Throwable: " + throwable2.toString();
								ShowNoSpaceError(errorMsg2);
							}
						}

						String currentEngineVersion = GetEngineVersion();
						// Storing the version here makes CheckEngineUpgrade return false on the
						// next launch with the same engine.
						Utile.SetSharedPreferences(MobaGameMainActivityWithExtractor.this, "__LastLaunchEngineVersion__", currentEngineVersion, true);
						
						mEndExtractTime = System.currentTimeMillis();
						// The timestamp is stored in seconds.
						Utile.SetUnzipTimestamp(MobaGameMainActivityWithExtractor.this, mEndExtractTime / 1000);
						if (Utile.GetAndroidVersionCode() <= 28) {
							mEndExtractPSS = Utile.GetTotalPSS(MobaGameMainActivityWithExtractor.this);
						}
						long totalExtractTime = mEndExtractTime - mBeginExtractTime;
						Log.d("MobaGameMainActivity", "Extract End. Total time: " + totalExtractTime + " MS" + ", extractBeginPss: "
								+ mBeginExtractPSS + " MB, extractEndPss: " + mEndExtractPSS + " MB, threadCount: " + Utile.kZ7RESOURCE_COUNT 
								+ ", currentEngineVersion: " + currentEngineVersion);
						SDKReportManager.getInstance().reportExtract(MobaGameMainActivityWithExtractor.this, "Extract End",
								totalExtractTime, "", mBeginExtractPSS, mEndExtractPSS, Utile.kZ7RESOURCE_COUNT);

						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								final long DELAY_TIME = 5000;
								long beginTime = System.currentTimeMillis();
								
								// Wait up to DELAY_TIME for pending reports to be sent
								while (SDKReportClient.IsRunging()) {
									try {
										Thread.sleep(50);
									} catch (Throwable th3) {

									}

									long deltaTime = System.currentTimeMillis() - beginTime;
									if (deltaTime >= DELAY_TIME) {
										Log.w("MobaGameMainActivity", "Extract End. Has been waiting for "
												+ (deltaTime / 1000) + " seconds, there may be a network error!");
										break;
									}
								}

								if (Utile.isDebug()) {
									Utile.LogDebug("MobaGameMainActivity", "set mTargetPercent to 100");
								}
								mIsPercentChecked = false;
								mIsExtracting = false;
								mExtractingResourcesCount = 0;
								mIsExtractingResources = false;
								mIsExtractingLibResources = false;
								mNeedWaitExtrat = false;
								mNeedExtratDataAndShowLoadingAnimation = false;
								// Set last, after the other flags are cleared; this value is what
								// lets mRunnable complete the bar and call CheckNextLoadStep.
								mTargetPercent = 100;
							}
						});
						thread.setName("MobaGameMainActivityCheckReport");
						thread.start();
					} catch (Throwable throwable) {
						String errorMsg = "OnExtractorFinished, 2 Throwable: " + throwable.toString();
						ShowNoSpaceError(errorMsg);
					}

					// background notifacation
					try {
						// Only when the app is not in the foreground. The title and body are
						// looked up by resource name, and fixed text is used if a lookup throws.
						if (!Utile.isAppInForeground(MobaGameMainActivityWithExtractor.this, getPackageName())) {
							String name = getPackageName();
							Context context = MobaGameMainActivityWithExtractor.this;
							Log.d("MobaGameMainActivity", "OnExtractorFinished, create background push notification");
							PushNotification.getInstance().init(MobaGameMainActivityWithExtractor.this);
							HashMap<String, String> data = new HashMap<>();
							data.put("name", "99");
							try {
								int stringId = context.getResources().getIdentifier("app_name", "string", name);
								data.put("title", context.getResources().getString(stringId));
							} catch (Throwable t3) {
								data.put("title", "Mobile Legends: Bang Bang");
							}
							try {
								int stringId = context.getResources().getIdentifier("resource_unpack_finished_push", "string", name);
								data.put("body", context.getResources().getString(stringId));
							} catch (Throwable t4) {
								data.put("body", "Resources extract completed. Log in the game now!>>>");
							}
							data.put("delay", "1");
							data.put("repeat", "false");
							data.put("priority", "2");
							data.put("sound", "");
							data.put("badge", "1");
							PushNotifacationManager.AddPush(data);
						}
					} catch (Throwable throwable) {
						String errorMsg = "OnExtractorFinished, create background push notification Throwable: " + throwable.toString();
						Log.e("MobaGameMainActivity", errorMsg);
						SDKReportClient.SendError("MobaGameMainActivity, " + errorMsg);
					}
				}
			});
		} catch (Throwable t6) {
			ShowNoSpaceError("OnExtractorFinished, 1 Throwable: " + t6.toString());
		}
	}

	@Override
	public void onResume() {
		// Refreshes the UnityData_NEW copy on every resume outside an extraction, so the copy can
		// run several times in one launch.
		super.onResume();

		if( false == mIsExtracting ) {
			RenameUnityData();
		}
	}
	
	@Override
	public void onStart() {
		// Same refresh as onResume, skipped during an extraction so the copy does not read folders
		// that are still being written.
		super.onStart();

		if (false == mIsExtracting) {
			RenameUnityData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogService.I("MobaGameMainActivity", "onNewIntent");
	}
	
	/**
	 * When the fade-in ends, the fade-out starts. When the fade-out ends, the splash wait is
	 * cleared, and either the loading screen is shown (once, because the flag is cleared) or the
	 * next load step runs.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == mAnimationFadeIn) {
			mViewSlpash.startAnimation(mAnimationFadeOut);
		} else if (animation == mAnimationFadeOut) {
			mNeedWaitSplashFinished = false;

			if (true == mNeedExtratDataAndShowLoadingAnimation) {
				if (Utile.isDebug()) {
					Log.d("MobaGameMainActivity", "onAnimationEnd, Wait extracting...");
				}
				
				mViewSlpash.setVisibility(View.INVISIBLE);
				ShowLoadAnimation("onAnimationEnd");
				mNeedExtratDataAndShowLoadingAnimation = false;
			} else {
				CheckNextLoadStep("onAnimationEnd");
				mViewSlpash.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * After the delay, runs the position_animation animator on the ImageView with the given id;
	 * new Handler() binds to the calling thread's looper, so the call must come from a looper
	 * thread.
	 */
	void PostDelayAnimation(final int iResourceID, int iDelayMilliSeconds) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Animator animation = AnimatorInflater.loadAnimator(MobaGameMainActivityWithExtractor.this,
						R.anim.position_animation);
				animation.setTarget((ImageView)findViewById(iResourceID));
				animation.start();
			}
		}, iDelayMilliSeconds);
	}

	/**
	 * Does nothing when the view's layout params do not support margins; values are applied as
	 * given, in pixels.
	 */
	public static void setMargins( View v, int l, int t, int r, int b ) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}
	
	/*屏幕宽*/
    protected int mWidthPixels = 0;
    /*屏幕高*/
    protected int mHeightPixels = 0;
    /*像素密度*/
    protected float mDensity = 0;
    /*屏幕宽，dp单位*/
    protected int mScreenWidth = 0;

	/**
	 * Width in dp is pixels divided by density, cut to an int: 1080 / 2.75 = 392.7 gives 392.
	 */
	protected void InitScreenWidth() {
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		
		mWidthPixels = outMetrics.widthPixels;
		mHeightPixels = outMetrics.heightPixels;
		mDensity = outMetrics.density;
		mScreenWidth = (int) (mWidthPixels / mDensity);
	}
	
	/**
	 * Replaces the content view with the splash and starts its fade-in. Both fade animations
	 * report to this activity, which chains them in onAnimationEnd.
	 */
	void ShowSplashScreen() {
		if (Utile.isDebug()) {
			Log.d("MobaGameMainActivity", "ShowSplashScreen");
		}
		
		mCurrentProgress = 0;
		setContentView(R.layout.splash_screen);
		
		mViewSlpash = findViewById(R.id.my_relative_layout_id);
		// Without the view no animation runs, so onAnimationEnd never clears
		// mNeedWaitSplashFinished for this splash.
		if (mViewSlpash == null) {
			Log.d("MobaGameMainActivity", "mViewSlpash is nill");
		} else {
			mViewSlpash.setAlpha(1f);
			
			mAnimationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			mAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
			mViewSlpash.startAnimation(mAnimationFadeIn);

			mAnimationFadeIn.setAnimationListener(this);
			mAnimationFadeOut.setAnimationListener(this);
		}
	}
	
	/**
	 * Returns at once while a ticker exists, so the screen is built once per ticker. Otherwise it
	 * shows the extraction layout, resets the bar and the target to 0 (the next SetExtractProgress
	 * sets the target again) and starts ticking every 100 ms.
	 */
	void ShowLoadAnimation(String info) {
		if (mHandler != null) {
			Log.d("MobaGameMainActivity", "ShowLoadAnimation, info: " + info + ", 1");
			return;
		}
		
		if(null == info) {
			info = "";
		}
		
		if (Utile.isDebug()) {
			Log.d("MobaGameMainActivity", "ShowLoadAnimation, info: " + info);
		}
		
		InitScreenWidth();

		setContentView(R.layout.extrat_screen);
		Animation animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		View view = findViewById(R.id.extrator_parent);
		view.startAnimation(animationFadeIn);

		mProgressBar = (ClipDrawable) ((ImageView) this.findViewById(R.id.progress_bar)).getDrawable();
		mProgressBar.setLevel(0);
		
		mCurrentProgress = 0;
		mIsPercentChecked = false;
		mTargetPercent = 0;
		mProgressBar.setLevel(0);
		
		mProgressBarLabel = (TextView) this.findViewById(R.id.progress_number_label);
		
		// Bound to the calling thread's looper; mRunnable reposts itself through it as long as it
		// is non-null.
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 100);
	}
	
	/**
	 * Turns extractor messages into calls on the activity: arg1 0 to 4 select start, total,
	 * progress, failure and success, arg2 carries the count or error code, and obj carries the
	 * subject or message. Any other arg1 is ignored.
	 */
	class ExtractProgressHandler extends Handler {
		private MobaGameMainActivityWithExtractor mMainActivity;

		public ExtractProgressHandler(Looper looper,
				MobaGameMainActivityWithExtractor mainActivity) {
			super(looper);
			mMainActivity = mainActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				mMainActivity.SetExtractStart();
			} else if (msg.arg1 == 1) {
				mMainActivity.SetExtractTotalCount(msg.arg2);
			} else if (msg.arg1 == 2) {
				mMainActivity.SetExtractProgress(msg.arg2, (String) msg.obj);
			} else if (msg.arg1 == 3) {
				mMainActivity.SetExtractFailed(msg.arg2, (String) msg.obj);
			} else if (msg.arg1 == 4) {
				mMainActivity.SetExtractSucceeded();
			}
		}
	}

	/**
	 * Each tick adds 25 level units, adds 100 more when the shown percent has not passed the
	 * target (200 when the target is 100), and adds 500 when the target has reached 100. Example:
	 * from 0 with target 0, the first tick gives 25 and then 125; after that the bar creeps 25 per
	 * tick until the target rises.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// When the no-space error is shown, the ticker stops for good, because it returns
			// without reposting.
			if (true == m_bIsNoSpaceErrorShown) {
				return;
			}
			
			mCurrentProgress += 25;

			mProgressBar.setLevel(mCurrentProgress);
			// Level over 10000 gives the fraction shown, capped at 1 so the label never passes
			// 100%.
			float currentProgressPercent = mCurrentProgress * 1.0f / 10000f;
			if (currentProgressPercent >= 1) {
				currentProgressPercent = 1;
			}
			int currentProgressPercentInt = (int) (currentProgressPercent * 100);

			if (currentProgressPercentInt <= mTargetPercent) {
				mCurrentProgress += 100;
				if (mTargetPercent == 100) {
					mCurrentProgress += 100;
				}
			}

			mProgressBarLabel.setText(currentProgressPercentInt + "%");
			if (mTargetPercent >= 100) {
				mCurrentProgress += 500;
			}

			// Finishes only when the bar is full, the target is 100, the latch is open and the
			// base class is still waiting for the percent.
			if (mCurrentProgress >= 10000 && false == mIsPercentChecked
					&& mTargetPercent >= 100
					&& true == mNeedWaitPercentFinished) {

				mIsPercentChecked = true;
				mNeedWaitPercentFinished = false;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The ticker is removed and mHandler cleared before CheckNextLoadStep,
							// so a later ShowLoadAnimation can build a new ticker.
							if (mHandler != null) {
								mHandler.removeCallbacks(mRunnable);
								mHandler = null;
							}
						} catch (Throwable th1) {
						}

						CheckNextLoadStep("mRunnable-run");
					}
				});

				// Returning without reposting ends the ticking.
				return;
			}

			if (mHandler != null) {
				mHandler.postDelayed(mRunnable, 100);
			}
		}
	};

	/**
	 * Swallows every back-key event, down and up, while mDisableBackButton is true; all other keys
	 * go to the base class.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (true == mDisableBackButton && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
}
