/*
 * Static helpers for an Android plugin. They cover debug logging that is also appended to a cache
 * log file, device, CPU and ABI probing, and cache or files folder lookup. They also copy and
 * delete files with retries, report memory as maps or text, launch activities with tag extras, and
 * store small values such as a close time, an unzip timestamp and shared preferences. Further
 * helpers hash data, capture logcat and ANR output, read video metadata and query package sizes.
 * Most methods catch every Throwable, log it only when isDebug() is true, and return a neutral
 * value such as "", 0, -1, false or null. Several methods that take a Context fall back to a
 * reflection-obtained application context when given null; shared static state is limited to
 * lazily filled caches and a lock around log-file appends.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanrevo.sdk.DeviceInformation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every member is static, so the class carries no per-instance state and its helpers are called on
 * the class itself.
 */
public class Utile {
	
	/**
	 * Intent extra key holding the int tag that SendTag2ActivityWithIntent writes, GetBuddleTag
	 * reads and ResetBuddleTag overwrites with -1.
	 */
	public static final String ACTIVITY_TAG = "__ACTIVITY_TAG_";
	
	public static final String MULTITHREAD_RENDING_KEY = "_MULTITHREAD_RENDING_";
    
    public static final String DISABLE_WEBVIEW_FLAG = "_DISABLE_WEBVIEW_FLAG_";
	
	public static final String ENABLE_VIRTUAL_MEMORY = "_ENABLE_VIRTUAL_MEMORY_";

    /**
     * Intent extra key under which SendTag2ActivityWithIntent forwards the incoming intent's data
     * URI as a string.
     */
    public static final String DEEP_LINK_TAG = "__DEEP_LINK_TAG_";

	public static final int REQ_START_STANDALONE_PLAYER = 21;
	public static final int REQ_RESOLVE_SERVICE_MISSING = 22;
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 30;
	public static final int REQUEST_GMS_ERROR_DIALOG = 31;
	public static final int REQUEST_ACCOUNT_PICKER = 32;
	public static final int REQUEST_AUTHORIZATION = 33;
	public static final int REQUEST_STREAMER = 34;
	public static final int REQUEST_SOCIAL_SHARE_TEXT = 35;
	public static final int REQUEST_SOCIAL_SHARE_IMAGE = 36;
	public static final int REQUEST_SOCIAL_SHARE_IMAGES = 37;
	public static final int REQUEST_GOOGLEPLAY_ACCOUNT_PICKER = 38;
	public static final int REQUEST_SOCIAL_SHARE_VIDEO = 39;
	
	public static String Z7RESOURCE_NAME = "Resources.dat";
	
	public static int kZ7RESOURCE_COUNT = 0;
	
	/**
	 * Multiplying by KB divides by 1024, and MB and GB divide by roughly 1024² and 1024³. For
	 * example, 2097152 bytes * MB is about 2.0, and 153600 KB * KB is 150.0. Because these are
	 * floats, large byte counts lose precision before rounding.
	 */
	public static final float KB = 0.0009765625f;
	public static final float MB = 0.0000009536743f;
	public static final float GB = 0.0000000009313226f;

	/**
	 * Default log tag for the one-argument log helpers and the tag given to the wake lock.
	 */
	private static final String TAG = "MobaGameUtile";
	
	/**
	 * Main-looper handler created on the first toastMakeText call and reused afterwards.
	 */
	private static Handler mDebugHandler = null;
	
	/**
	 * Written by SetDebug and read only by toastMakeText; the log helpers check isDebug() instead,
	 * so this flag does not switch logging.
	 */
	private static boolean	debug		= false;
	
	/**
	 * Held around each file append posted by WriteToFile, so appends from different callers do not
	 * overlap in MLLog.log.
	 */
	private static ReentrantLock mThreadLock = new ReentrantLock();
	
	/**
	 * Only the switch to true is logged; turning the flag off is silent.
	 */
	public static void SetDebug(boolean debug) {
		if (debug) {
			Log.d(TAG, "SetDebug: true");
		}
		Utile.debug = debug;
	}
	
	/**
	 * Delegates to SDKReportClientBridge.IsDebugMode(), so the result does not depend on SetDebug.
	 */
	public static boolean isDebug() {
		return SDKReportClientBridge.IsDebugMode();
	}
	
	/**
	 * Appends "tag : log" plus CRLF to MLLog.log in the ML-Logcats cache folder. It does nothing
	 * unless DeviceInformation.mStaticContext is set and debug mode is on. The write is handed to
	 * that activity's UI thread: it runs at once when the caller is already on it, otherwise
	 * later, so the caller never waits for file I/O. Any exception while posting is printed and
	 * swallowed.
	 */
	private static void WriteToFile(final String tag, final String log)
	{
		try {
			if (DeviceInformation.mStaticContext == null) {
				return;
			}
			
			if (SDKReportClientBridge.IsDebugMode() == false) {
				return;
			}
			
			DeviceInformation.mStaticContext.runOnUiThread(new Runnable() {
				public void run() {
		            mThreadLock.lock();
		            
		            try {
						// GetCacheDir has already created ML-Logcats; the exists check below only
						// matters if that creation failed.
						File dir = new File(GetCacheDir(DeviceInformation.mStaticContext, "ML-Logcats"));
					    if (dir.exists() == false) {
					    	dir.mkdir();
					    }
					    File file = new File(dir, "MLLog.log");
					    
					    // Append mode keeps earlier lines, so the file grows across calls and app
					    // runs; nothing here trims it.
					    FileOutputStream fos = new FileOutputStream(file, true);
					    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					    try {
					    	bw.write(tag + " : " + log + "\r\n");
					    	bw.close();
					    } finally {
					    	fos.close();
					    }
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						
					}
		            
		            mThreadLock.unlock();
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			
		}
	}
	
	/**
	 * Each log helper returns at once outside debug mode. Otherwise it first appends to the cache
	 * log file through WriteToFile, then writes to logcat at the matching priority; LogDebug uses
	 * verbose.
	 */
	public static void LogDebug(String tag, String format) {
		if (isDebug() == false)
			return;
		
		WriteToFile(tag, format);
		Log.v(tag, format);
	}
	
	public static void LogWarn(String tag, String format) {
		if (isDebug() == false)
			return;
		
		WriteToFile(tag, format);
		Log.w(tag, format);
	}
	
	public static void LogError(String tag, String format) {
		if (isDebug() == false)
			return;
		
		WriteToFile(tag, format);
		Log.e(tag, format);
	}
	
	/**
	 * The single-argument overloads behave the same but always use TAG as the tag.
	 */
	public static void LogDebug(String format) {
		if (isDebug() == false)
			return;
		WriteToFile(TAG, format);
		Log.v(TAG, format);
	}
	
	public static void LogWarn(String format) {
		if (isDebug() == false)
			return;
		WriteToFile(TAG, format);
		Log.w(TAG, format);
	}
	
	public static void LogError(String format) {
		if (isDebug() == false)
			return;
		WriteToFile(TAG, format);
		Log.e(TAG, format);
	}
	
	/**
	 * Cached result of GetCPUType; an empty value counts as not yet resolved, so the lookup is
	 * repeated on the next call.
	 */
	private static String sCPUType = "";

    /**
     * Resolves a CPU or chip name from system properties and caches it. Two model values and one
     * brand value get special handling; everything else falls back to the board-platform property.
     * The method returns "" when nothing is found.
     */
    public static String GetCPUType()
    {
        if ( sCPUType == null || sCPUType.isEmpty() )
        {
        	String sep = "";
            try
            {
                // android.os.SystemProperties is outside the public SDK, so its static get(key,
                // default) is reached by reflection; each call below passes "" as the default.
                Class<?> c = Class.forName(sep + "android.os.SystemProperties" + sep);
                Method get = c.getMethod("get", new Class<?>[]{String.class, String.class });
                String model = (String)get.invoke(null, new Object[]{ sep + "ro.product.model" + sep, "" } );

                // do { } while (false) lets each model rule leave with break, so only the first
                // matching rule applies before the fallback check.
                do
                {
                    // For this model the chip name comes from a dedicated display property; when
                    // that is empty, the board-platform fallback below still runs.
                    if ( model.equals("WAS-AL00") )
                    {

                        String chipCode = (String)get.invoke(null, new Object[]{ sep + "ro.config.cpu_info_display" + sep, "" } );
                        if ( chipCode != null && !chipCode.isEmpty() )
                        {
                            sCPUType = chipCode;
                        }
                        break;
                    }

                    // For this model no override is taken at all, so ro.board.platform decides.
                    if ( model.equals("HUAWEI TAG-AL00") )
                    {
                        break;
                    }

                    String brand = (String)get.invoke(null, new Object[]{ sep + "ro.product.brand" + sep, "" } );

                    // For this brand the vendor device name is used; if it is empty, the fallback
                    // below still runs.
                    if ( brand.equals("HUAWEI") )
                    {
                        String deviceName = (String)get.invoke(null, new Object[]{ sep + "ro.product.vendor.device" + sep, "" } );

                        sCPUType = deviceName;
                    }
                } while ( false );

                // Fallback for every path that left sCPUType empty; if this property is also
                // empty, the cache stays empty and the next call repeats the lookup.
                if ( sCPUType == null || sCPUType.isEmpty() )
                {
                    sCPUType = ( String ) get.invoke(null, new Object[]{ sep + "ro.board.platform" + sep, "" } );
                }
            }
            catch (Throwable t)
            {
                // Any reflection failure leaves the cache as it was, so a later call tries again.
                Log.w("CPUTest", "GetCPUType, Throwable: " + t.toString());
            }
            finally
            {

            }
        }

		// Returns the cached value, or "" when no property produced a name.
		if ( sCPUType != null && !sCPUType.isEmpty() )
		{
			return sCPUType;
		}
        return "";
    }
	
	private static String mCPU = null;
	/**
	 * Builds "<first /proc/cpuinfo line containing 'hardware' in any case>&<Build.HARDWARE>" and
	 * caches it; for example "Hardware\t: X" and HARDWARE "y" give "Hardware\t: X&y". When no line
	 * matches, the result is "&y", which is non-empty and so cached.
	 */
	@SuppressLint("NewApi")
	public static String GetCPU() {
		if (mCPU == null || mCPU.isEmpty()) {
			BufferedReader cpuReader = null;
			FileReader fileReader = null;
			try {
				fileReader = new FileReader("/proc/cpuinfo");
				cpuReader = new BufferedReader(fileReader, 4096);
				String line = "";
				while ((line = cpuReader.readLine()) != null) {
					if (line.toLowerCase().indexOf("hardware") != -1) {
						mCPU = line;
						break;
					}
				}
				if (mCPU == null) {
					mCPU = "";
				}
				mCPU += "&" + android.os.Build.HARDWARE;
			} catch (Throwable t) {
				// If the file cannot be opened or read before the append, mCPU stays null, becomes
				// "" below, and the next call reads /proc/cpuinfo again.
				if (isDebug()) {
					LogError(TAG, "GetCPU, Exception: " + t.toString());
				}
			}
			// The readers are closed outside the main try, so they are released whether or not the
			// scan succeeded; errors during close are ignored.
			try {
				if (null != cpuReader) {
					cpuReader.close();
				}
			} catch (Throwable t0) {
			}
			try {
				if (null != fileReader) {
					fileReader.close();
				}
			} catch (Throwable t0) {
			}
		}
		
		if (mCPU == null) {
			mCPU = "";
		}
		
		return mCPU;
	}
	
	/**
	 * Returns the device's preferred ABI: the first entry of Build.SUPPORTED_ABIS from Lollipop
	 * on, otherwise Build.CPU_ABI. The result is "" on failure or when neither source gives a
	 * value.
	 */
	public static String getABI() {

		String abi = null;
		try {
			String[] supportedABIs = getSupportedABIs();
			if (supportedABIs != null && supportedABIs.length > 0) {
				abi = supportedABIs[0];
			} else {
				abi = getCPUABI();
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "getABI, Throwable: " + t.toString());
			}
		}
		
		abi = abi != null ? abi : "";
		
		return abi;
	}

	/**
	 * Returns null below Lollipop, which makes getABI fall through to getCPUABI.
	 */
	@SuppressWarnings("deprecation")
	private static String[] getSupportedABIs() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        return Build.SUPPORTED_ABIS;
	    } else {
	        return null;
	    }
	}

	/**
	 * Returns null from Lollipop on; getABI only reaches this when getSupportedABIs gave nothing.
	 */
	@SuppressWarnings("deprecation")
	private static String getCPUABI() {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return Build.CPU_ABI;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns 0 only if reading SDK_INT throws.
	 */
	public static int GetAndroidVersionCode() {
		int ver = 0;
		try {
			ver = Build.VERSION.SDK_INT;
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, ", getAndroidVersionCode, Throwable: " + t.toString());
			}
		} finally {
			
		}
		return ver;
	}
	
	/**
	 * Returns the app's versionCode from its PackageInfo, or 0 if ctx is null or the lookup fails.
	 */
	public static int GetPackageVersionCode(Context ctx) {
		int ver = 0;
		try {
			ver = ctx.getApplicationContext().getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, ", getAndroidVersionCode, Throwable: " + t.toString());
			}
		} finally {
			
		}
		return ver;
	}
	
	/**
	 * Returns the absolute path of dirName under the app cache folder and creates it if missing. A
	 * null ctx falls back to getApplicationContext(). The result is "" when no base folder could
	 * be resolved.
	 */
	public static String GetCacheDir(Context ctx, String dirName) {
		if (ctx == null) {
			if (isDebug()) {
				Log.e(TAG, "GetCacheDir, context is null");
			}
			ctx = getApplicationContext();
		}
		String path = "";
		try {
			// External cache is chosen when storage is mounted or built in (not removable),
			// otherwise internal cache. getExternalCacheDir can return null; getPath then throws
			// and the catch below returns "".
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
				path = ctx.getApplicationContext().getExternalCacheDir().getPath();
			} else {
				path = ctx.getApplicationContext().getCacheDir().getPath();
			}
			
		    File file = new File(path, dirName);
		    try {
		    	if (file.exists() == false) {
			    	// mkdirs creates every missing level, so a nested dirName such as "a/b" works
			    	// here.
			    	file.mkdirs();
			    }
		    } catch (Throwable mkDirT) {
		    	if (isDebug()) {
					Log.e(TAG, "GetCacheDir, mkdir Throwable: " + mkDirT.toString());
				}
		    } finally {
		    	
		    }
		    
		    // The subfolder path is returned even when it could not be created, so code that
		    // writes into it must handle a missing folder.
		    return file.getAbsolutePath();
		} catch (Throwable t) {
			if (isDebug()) {
				Log.e(TAG, "GetCacheDir, Throwable: " + t.toString());
			}
		} finally {
			
		}

		// Reached only after an exception, and then normally still "".
		return path;
	}
	
	/**
	 * Same selection rules as GetCacheDir, but uses the external or internal files folder and
	 * returns "" on failure.
	 */
	public static String GetFilesDir(Context ctx, String dirName) {
		String path = "";
		if (ctx == null) {
			if (isDebug()) {
				LogWarn(TAG, "GetFilesDir, context is null");
			}
			ctx = getApplicationContext();
		}
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
				path = ctx.getApplicationContext().getExternalFilesDir("").getPath();
			} else {
				path = ctx.getApplicationContext().getFilesDir().getPath();
			}
			
		    File file = new File(path, dirName);
		    
		    try {
		    	if (file.exists() == false) {
			    	// mkdir creates only the last level, so unlike GetCacheDir a nested dirName
			    	// fails when its parent does not exist.
			    	file.mkdir();
			    }
		    } catch (Throwable mkDirT) {
		    	if (isDebug()) {
					LogError(TAG, "GetFilesDir, mkdir Throwable: " + mkDirT.toString());
				}
		    } finally {
		    	
		    }
			
			return file.getAbsolutePath();
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetFilesDir, Throwable: " + t.toString());
			}
		} finally {
			
		}

		return path;
	}
	
	/**
	 * Builds a Uri for sharing filePath: a content Uri on API 24 and above, a file Uri below that.
	 * Returns null on any failure.
	 */
	public static Uri UriFromFile(Activity activity, String filePath) {
		Uri uri = null;

		try {
			File file = new File(filePath);
			
			if (Build.VERSION.SDK_INT >= 24) {
				// The authority is the package name plus ".fileprovider". It must match a
				// FileProvider declared for the app whose paths cover the file; otherwise
				// getUriForFile throws and null is returned.
				uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
			} else {
				uri = Uri.fromFile(file);
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "UriFromFile, Throwable: " + t.toString());
			}
		} finally {
			
		}

		
		return uri;
	}
	
	/**
	 * Copies srcFile over dstFile in 16 KB chunks and returns whether the copy completed.
	 */
	public static boolean CopyFile(File srcFile, File dstFile) {
		boolean succ = false;
		
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(srcFile);
			// Opening the output creates or truncates dstFile; its folder must already exist,
			// since this method, unlike CopyFileWithBuffer, does not create it.
			outputStream = new FileOutputStream(dstFile);
			byte[] buf = new byte[16384];
			int len = 0;
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.flush();
			// true only after every byte has been read, written and flushed; the closes below do
			// not change the result.
			succ = true;
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "CopyFile, Throwable: " + t.toString());
			}
		} finally {
			
		}
		
		// Both streams are closed outside the copy's try, so they are released on failure too;
		// each close has its own try so a failing one does not skip the other.
		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (Throwable closeFOSThrowable) {
			if (isDebug()) {
				LogError(TAG, "CopyFile, close Throwable: " + closeFOSThrowable.toString());
			}
		} finally {
			
		}
		
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (Throwable closeFISThrowable) {
			if (isDebug()) {
				LogError(TAG, "CopyFile, close Throwable: " + closeFISThrowable.toString());
			}
		} finally {
			
		}
		
		return succ;
	}
	
	/**
	 * Copies srcFile over dstFile through buffer (a 16 KB one when null), creating dstFile's
	 * folder. Returns "" on success, else what failed.
	 */
	public static String CopyFileWithBuffer(File srcFile, File dstFile, byte[] buffer) {
		// With an empty buffer, read would return 0 forever and the loop would never see -1, so a
		// 16 KB buffer is used instead.
		if (buffer == null || buffer.length == 0) {
			buffer = new byte[16384];
		}
		File parent = dstFile.getParentFile();
		// Returns before any stream is opened if the destination folder is missing and cannot be
		// made.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return "mkdirs failed: " + parent.getAbsolutePath();
		}
		// try-with-resources closes the output and then the input, including on failure.
		try (FileInputStream inputStream = new FileInputStream(srcFile);
			 FileOutputStream outputStream = new FileOutputStream(dstFile)) {
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();
			return "";
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "CopyFileWithBuffer, Throwable: " + t.toString());
			}
			// The failure text is the exception's toString, so any non-empty result means the copy
			// failed; partial output may remain in dstFile.
			return t.toString();
		}
	}
	
	/**
	 * Deletes a directory tree depth-first: direct files, then subfolders recursively, then the
	 * folder itself. A null, missing or non-directory argument is left untouched. A delete that
	 * returns false is not reported; only thrown exceptions are logged.
	 */
	public static void DeleteDir(File file) {
		
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				// listFiles() returns null when the directory can't be read
				File[] files = file.listFiles();
				// An unreadable folder is not descended into, but deleting it is still attempted
				// below, and that fails if it is not empty.
				if (files != null && files.length > 0) {
					for (File subFile : files) {
						if (subFile.isFile()) {
							try {
								subFile.delete();
							} catch (Throwable deleteFileT) {
								if (isDebug()) {
									LogWarn(TAG, "DeleteDir, Throwable: " + deleteFileT.toString());
								}
							} finally {
								
							}
						} else if (subFile.isDirectory()) {
							DeleteDir(subFile);
						}
					}
				}
				
				try {
					file.delete();
				} catch (Throwable deleteFileT) {
					if (isDebug()) {
						LogWarn(TAG, "DeleteDir, Throwable: " + deleteFileT.toString());
					}
				} finally {
					
				}
			}
		}
	}

	/**
	 * String-path form of tryDeleteDirectory. A null lineTag is replaced by TAG, and failing to
	 * build the File is logged and reported through SendError with false as the result.
	 */
	public static boolean tryDeleteDirectory(final String lineTag, final String path) {
		String tag = lineTag;
		if (tag == null) {
			tag = TAG;
		}
		
		try {
			File file = new File(path);
			return tryDeleteDirectory(tag, file);
		} catch (Throwable t) {
			String log = tag + ", tryDeleteDirectory, Throwable: " + t.toString();
			
			Log.e(TAG, log);
			
			SDKReportClientBridge.SendError(log);
		} finally {
			
		}
		
		return false;
	}
	
	/**
	 * Calls DirectoryUtil.DeleteDirectory up to 10 times without pausing, stopping at the first
	 * call that does not throw. Each throw is logged and sent through SendError with a 1-based
	 * attempt number. For example, two failures then a success report "i: 1" and "i: 2" and return
	 * true; ten failures return false.
	 */
	public static boolean tryDeleteDirectory(final String tag, final File file) {
        final int max = 10;
        boolean success = false;
        int i = 0;
        while (i < max) {
            try {
                DirectoryUtil.DeleteDirectory(file);
                success = true;
                break;
            } catch (Throwable t) {
            	++i;
            	
            	String log = tag + ", tryDeleteDirectory, i: " + i + ", Throwable: " + t.toString();
    			
    			Log.e(TAG, log);
    			
    			SDKReportClientBridge.SendError(log);
            }
        }
        
        return success;
	}
	
	/**
	 * Same retry scheme as tryDeleteDirectory, around DirectoryUtil.CopyDirectory: up to 10
	 * immediate attempts, each failure reported with its 1-based number, true on the first call
	 * that does not throw.
	 */
	public static boolean tryCopyDirectory(final String tag, final File srcPath, File dstPath) {
		final int max = 10;
        boolean success = false;
        for (int i = 0; i < max; i++) {
            try {
				DirectoryUtil.CopyDirectory(srcPath, dstPath);
				success = true;
				break;
			} catch (Throwable t) {
				String log = tag + ", tryCopyDirectory, i: " + (i + 1) + ", Throwable: " + t.toString();
    			Log.e(TAG, log);
    			
    			SDKReportClientBridge.SendError(log);
			}
        }
        
        return success;
	}
	
	/**
	 * Deletes a single file if it exists. A null file throws inside the try and is only logged in
	 * debug mode; a false result from delete is ignored.
	 */
	public static void DeleteFile(File file) {

		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogWarn(TAG, "DeleteFile, Throwable: " + t.toString());
			}
		} finally {

		}
	}
	
	/**
	 * Returns at once when the file does not exist, otherwise tries File.delete up to 10 times and
	 * stops at the first success. A success is also reported through SendError, e.g. "tag,
	 * tryDeleteFile, i: 1, filePath: ...". If every attempt returns false, the method ends
	 * silently after the loop.
	 */
	public static void tryDeleteFile(final String tag, final String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return;
			}
			
			final int max = 10;
			for (int i = 0; i < max; i++) {
				try {
					if (file.delete()) {
						String log = tag + ", tryDeleteFile, i: " + (i + 1) + ", filePath: " + filePath;
						
						if (isDebug()) {
							Log.d(TAG, log);
						}
						
						SDKReportClientBridge.SendError(log);
						return;
					}
				} catch (Throwable deleteThrowable) {
					String log = tag + ", tryDeleteFile, delete, i: " + (i + 1) + ", Throwable: " + deleteThrowable.toString();
	    			Log.e(TAG, log);
	    			
	    			SDKReportClientBridge.SendError(log);
				}
			}
		} catch (Throwable t) {
			String log = tag + ", tryDeleteFile, Throwable: " + t.toString();
			Log.e(TAG, log);
			
			SDKReportClientBridge.SendError(log);
		}
	}
	
	
	/**
	 * Returns this process's total PSS in MB. getTotalPss is in KB, multiplying by KB gives MB,
	 * and the int cast truncates, e.g. 153900 KB gives 150.29 and then 150. Returns 0 on failure.
	 */
	public static int GetTotalPSS(Activity ctx) {
		int pss = 0;
		try {
			Debug.MemoryInfo[] memInfo = ((ActivityManager) ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE))
					.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
			pss = (int) ((float) (memInfo[0].getTotalPss()) * KB);
		} catch (Throwable pssT) {
			Log.e(TAG, "GetTotalPSS, Throwable: " + pssT.toString());
		} finally {
			
		}
		return pss;
	}
	
	/**
	 * One MemoryInfo reused by every GetMemoryInfo call. Callers all get this same object and the
	 * next call overwrites it, so values must be read or copied before calling again.
	 */
	private static MemoryInfo mMemoryInfo = null;
	
	/**
	 * Resolves the ActivityManager, falling back to getApplicationContext() for a null ctx, and
	 * delegates. A failed lookup passes null on, which yields the placeholder values below.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	@SuppressLint("NewApi")
	public static MemoryInfo GetMemoryInfo(Context ctx) {
		if (ctx == null) {
			if (isDebug()) {
				LogWarn(TAG, "GetMemoryInfo, context is null");
			}
			ctx = getApplicationContext();
		}
		
		ActivityManager am = null;
		try {
			am = (ActivityManager) ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetMemoryInfo(Context), Throwable: " + t.toString());
			}
		} finally {
			
		}
		
		return GetMemoryInfo(am);
	}
	
	/**
	 * Fills and returns the shared mMemoryInfo from am, so the result is never null.
	 */
	public static MemoryInfo GetMemoryInfo(ActivityManager am) {
		if (mMemoryInfo == null) {
			mMemoryInfo = new MemoryInfo();
		}
		
		MemoryInfo mi = mMemoryInfo;
		try {
			am.getMemoryInfo(mi);
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetMemoryInfo(ActivityManager), Throwable: " + t.toString());
			}
			// On failure, placeholder values are used: 1024*1024*1024*1f rounds to 1073741824
			// bytes (1 GiB) for availMem, threshold and totalMem, and lowMemory is false. A null
			// am leads here.
			mi.availMem = mi.threshold = Math.round(1024 * 1024 * 1024 * 1f);
			mi.totalMem = mi.availMem;
			mi.lowMemory = false;
		} finally {
			
		}
		return mi;
	}
	
    /**
     * Adds device memory figures, Java heap figures and memory class values in MB to memoryInfos,
     * along with the time the queries took, and returns the same map. A null map returns null.
     * Each group fails on its own and leaves the keys already written in place.
     */
    public static HashMap<String, String> StatsMemory(Context ctx, HashMap<String, String> memoryInfos) {
    	
		if (memoryInfos == null) {
			return null;
		}
		
		final long startTime = System.currentTimeMillis();
		
		if (ctx == null ) {
			if (isDebug()) {
				LogWarn(TAG, "StatsMemory, context is null");
			}
			ctx = getApplicationContext();
		}

    	try {
    		ActivityManager am = (ActivityManager) ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE);
    	
	    	MemoryInfo memoryInfo;
	
	    	try {
	    		long availMem = 0;
	
	    		memoryInfo = GetMemoryInfo(am);
	    		availMem = memoryInfo.availMem;
	
	    		// Byte counts are converted to whole MB, e.g. totalMem 3221225472 gives 3072.
	    		memoryInfos.put("totalMem(MB)", String.valueOf(Math.round(memoryInfo.totalMem * MB)));
	    		memoryInfos.put("availMem(MB)", String.valueOf(Math.round(availMem * MB)));
	    		memoryInfos.put("threshold(MB)", String.valueOf(Math.round(memoryInfo.threshold * MB)));
	    		memoryInfos.put("lowMemory", String.valueOf(memoryInfo.lowMemory));
	    		
	    	} catch (Throwable m) {
	    		if (isDebug()) {
					LogError(TAG, "StatsMemory, MemoryInfo Throwable: " + m.toString());
				}
			} finally {
	
			}
	    	
	    	// do/while(false) lets a missing or failing Runtime skip the memory-class entries with
	    	// break.
	    	do {
				 
				try {
					Runtime runtime = Runtime.getRuntime();
	
					if (runtime == null) {
						break;
					}
					
					long maxMemory = runtime.maxMemory();
					long totalMemory = runtime.totalMemory();
					long freeMemory = runtime.freeMemory();
					
					float totalMB = totalMemory * MB;
					float freeMB = freeMemory * MB;
					
					
					memoryInfos.put("runtimeUsedMemory(MB)", String.valueOf(Math.round((totalMemory - freeMemory) * MB)));
					// Share of the current heap that is free, e.g. 8 MB free of 32 MB gives "25%".
					// runtimeUsedMemory is total minus free, and runtimeMaxMemory is the heap's
					// upper limit.
					memoryInfos.put("runtimeFree", String.valueOf(Math.round(freeMB * 100 / totalMB)) + "%");
					memoryInfos.put("runtimeFreeMemory(MB)", String.valueOf(Math.round(freeMB)));
					memoryInfos.put("runtimeTotalMemory(MB)", String.valueOf(Math.round(totalMB)));
					memoryInfos.put("runtimeMaxMemory(MB)", String.valueOf(Math.round(maxMemory * MB)));
					
				} catch (Throwable runtimeT) {
					if (isDebug()) {
						LogError(TAG, "StatsMemory, Runtime Throwable: " + runtimeT.toString());
					}
					
					break;
				} finally {
					
				}
				
				try {
					// Memory class values are already in MB; a failure here is dropped without
					// logging and leaves the earlier keys.
					memoryInfos.put("memoyClass(MB)", String.valueOf(am.getMemoryClass()));
	    			memoryInfos.put("largeMemoryClass(MB)", String.valueOf(am.getLargeMemoryClass()));
	
				} catch (Throwable classT) {
					
				} finally {
					
				}
			} while (false);
	    	
	    	// Milliseconds since the method began, covering every query above.
	    	memoryInfos.put("elapsedTime(ms)"
	 				, String.valueOf((System.currentTimeMillis() - startTime)));
    	} catch (Throwable t) {
    		
    	} finally
    	{
    		
    	}
    	
    	return memoryInfos;
    }
    
    /**
     * Appends a device line such as "device, usedMemory: 3072 MB, free: 25% (1024 MB / 4096 MB),
     * threshold: 216 MB, lowMemory: false" for 4 GB total and 1 GB available, then an elapsed-time
     * line. Returns the same builder, or null for a null builder. A failure partway is swallowed
     * and leaves whatever text was already appended.
     */
    public static StringBuilder DumpDeviceMemoryInfo(ActivityManager am, StringBuilder info) {
    	
    	if (info == null) {
    		return null;
    	}
    	
    	final long startTime = System.currentTimeMillis();

    	try {
    		MemoryInfo hardInfo = GetMemoryInfo(am);
    		
    		float totalMemory = hardInfo.totalMem * MB;
    		float availMemory = hardInfo.availMem * MB;
    		
    		info.append("\n");
    		info.append("device, usedMemory: ");
    		info.append(Math.round(totalMemory - availMemory));
    		info.append(" MB");
    		info.append(", free: ");
    		info.append(Math.round(availMemory * 100 / totalMemory));
    		info.append("%");
    		info.append(" (");
    		info.append(Math.round(availMemory));
    		info.append(" MB");
    		info.append(" / ");
    		info.append(Math.round(totalMemory));
    		info.append(" MB");
    		info.append(")");
    		info.append(", threshold: ");
    		info.append(Math.round(hardInfo.threshold * MB));
    		info.append(" MB");
    		info.append(", lowMemory: ");
    		info.append(hardInfo.lowMemory);
    		
    		final long elapsedTime = System.currentTimeMillis() - startTime;
    		
    		info.append("\n");
    		info.append("device memory info elapsedTime: ");
    		info.append(elapsedTime);
    		info.append(" ms");
    	} catch (Throwable m) {
    		
		} finally {

		}
    	
    	return info;
    }
    
    /**
     * Appends a Java heap line (used, free percent, free/total MB, max MB, memory classes) and an
     * elapsed-time line to info. Returns the builder, or null when info is null.
     */
    public static StringBuilder DumpRuntimeMemoryInfo(ActivityManager am, StringBuilder info) {
    	if (info == null) {
    		return null;
    	}
    	
    	final long startTime = System.currentTimeMillis();

    	do {
			 
			try {
				Runtime runtime = Runtime.getRuntime();

				if (runtime == null) {
					break;
				}
				
				long maxMemory = runtime.maxMemory();
				long totalMemory = runtime.totalMemory();
				long freeMemory = runtime.freeMemory();
				
				float maxMB = maxMemory * MB;
				float totalMB = totalMemory * MB;
				float freeMB = freeMemory * MB;

				info.append("\n");
				info.append("runtime, usedMemory: ");
				info.append(Math.round((totalMemory - freeMemory) * MB));
				info.append(" MB");
				info.append(", free: ");
				info.append(Math.round(freeMB * 100 / totalMB));
				info.append("%");
				info.append(" (");
				info.append(Math.round(freeMB));
				info.append(" MB");
				info.append(" / ");
				info.append(Math.round(totalMB));
				info.append(" MB");
				info.append(")");
				info.append(", maxMemory: ");
				info.append(Math.round(maxMB));
				info.append(" MB");
				
				// The nested try keeps the heap figures and the elapsed line when am fails. A null
				// am still leaves the ", memoyClass: " label in the text.
				try {
					info.append(", memoyClass: ");
    				info.append(am.getMemoryClass());
    				info.append(" MB");

    				info.append(", largeMemoryClass: ");
    				info.append(am.getLargeMemoryClass());
    				info.append(" MB");
				} catch (Throwable classT) {
					
				} finally {
					
				}
				
				final long elapsedTime = System.currentTimeMillis() - startTime;
				
				info.append("\n");
				info.append("runtime memory info elapsedTime: ");
				info.append(elapsedTime);
				info.append(" ms");
				
			} catch (Throwable runtimeT) {
				
			} finally {
				
			}
			
		} while (false);
    	
    	return info;
    }
    
    /**
     * For every running process whose name contains the app's package name, appends its name, pid,
     * uid, PSS and private and shared dirty memory in MB, plus two timings. Returns the builder,
     * or null for a null builder; a null process list appends nothing.
     */
    public static StringBuilder DumpProcessMemoryInfo(Context ctx, ActivityManager am, StringBuilder info) {
    	if (info == null) {
    		return null;
    	}

    	do {
    		try {
    			List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
    			if (apps == null) {
                    break;
                }
    			
				int appCount = apps.size();
	            // The list is walked from its last entry to its first, so output order is the
	            // reverse of getRunningAppProcesses.
	            for (int i = appCount - 1; i >= 0; i--) {
	            	
	            	final long startTime1 = System.currentTimeMillis();
	            	
	            	RunningAppProcessInfo app = apps.get(i);
	                
	            	String processName = app.processName;
					// Substring match, so secondary processes whose names extend the package name,
					// such as "pkg:worker", are included too.
					if (processName.contains(ctx.getPackageName()) == false) {
						continue;
					}
					
					info.append("\n");
					info.append("process: ");
					info.append(processName);
					info.append(", pid: ");
					info.append(app.pid);
					info.append(", uid: ");
					info.append(app.uid);
	                
	            	Debug.MemoryInfo[] mems = null;
	            	try {
	            		final long startTime2 = System.currentTimeMillis();
	            		
	            		// Memory values are in KB and are converted to whole MB; a null result
	            		// skips this process after its name line was already appended.
	            		mems = am.getProcessMemoryInfo(new int[] { app.pid });
	        			if (mems == null) {
	                        continue;
	                    }
						
						final long elapsedTime2 = System.currentTimeMillis();
						
						info.append(", totalPss: ");
						info.append(Math.round((float) (mems[0].getTotalPss()) * KB));
						info.append(" MB");
						info.append(", totalPrivateDirty: ");
						info.append(Math.round((float) (mems[0].getTotalPrivateDirty()) * KB));
						info.append(" MB");
						info.append(", totalSharedDirty: ");
						info.append(Math.round((float) (mems[0].getTotalSharedDirty()) * KB));
						info.append(" MB");
						
						final long elapsedTime1 = System.currentTimeMillis() - startTime1;
						
						info.append("\n");
						info.append("process memory info elapsedTime: ");
						// The first timing covers only getProcessMemoryInfo, while the second
						// covers the whole entry. elapsedTime2 holds a timestamp, and the
						// difference is taken here.
						info.append(elapsedTime2 - startTime2);
						info.append(" ms");
						info.append(" / ");
						info.append(elapsedTime1);
						info.append(" ms");
		            } catch (Throwable devT) {
		            	
		    		} finally {
		    			
		    		}
	            }
    		} catch (Throwable pssT) {

    		} finally {
    			
    		}
        } while (false);

    	return info;
    }
    
	/**
	 * Path of the system data directory, or "" on failure; GetDataAbsolutePath differs only by
	 * calling getAbsolutePath.
	 */
	public static String GetDataPath() {
		String path = "";
		try {
			path = Environment.getDataDirectory().getPath();
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetDataPath, Throwable: " + t.toString());
			}
		} finally {
			
		}
		return path;
	}
	
	public static String GetDataAbsolutePath() {
		String path = "";
		try {
			path = Environment.getDataDirectory().getAbsolutePath();
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetDataAbsolutePath, Throwable: " + t.toString());
			}
		} finally {
			
		}
		return path;
	}
	
	/**
	 * Returns the primary external storage root only when its state is MEDIA_MOUNTED, otherwise
	 * "". GetSDAbsolutePath is identical but returns getAbsolutePath.
	 */
	public static String GetSDPath() {
		String path = "";
		try {
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); 
			if (sdCardExist) {
				sdDir = Environment.getExternalStorageDirectory();
			}
			if (sdDir != null) {
				path = sdDir.toString();
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetSDPath, Throwable: " + t.toString());
			}
		} finally {
			
		}
		return path;
	}
	
	public static String GetSDAbsolutePath() {
		String path = "";
		try {
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
			if (sdCardExist) {
				sdDir = Environment.getExternalStorageDirectory();
			}
			if (sdDir != null) {
				path = sdDir.getAbsolutePath();
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetSDAbsolutePath, Throwable: " + t.toString());
			}
		} finally {
			
		}
		return path;
	}

	
	
	/**
	 * Single wake lock created on the first WakeLock call and kept for the rest of the process.
	 */
	private static WakeLock	mWakeLock	= null;

	/**
	 * Keeps the screen on at full brightness until WakeUnLock. The lock is built from the
	 * application context with TAG, so the activity passed in is not retained.
	 */
	public static void WakeLock(Context ctx) {
		try {
			if (mWakeLock == null) {
	    	    PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
	    	    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
	    	    		| PowerManager.ON_AFTER_RELEASE,
	    	    		TAG);
			}

			// Acquiring only when not held keeps the reference count at one, so a single
			// WakeUnLock releases it. There is no timeout, so the lock stays until released.
			if (mWakeLock.isHeld() == false) {
				mWakeLock.acquire();
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "WakeLock, Throwable: " + t.toString());
			}
		}
	}

	/**
	 * Does nothing when no lock was created or it is not currently held.
	 */
	public static void WakeUnLock() {
		try {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "WakeUnLock, Throwable: " + t.toString());
			}
		}
	}
	
	
	/**
	 * Both SendTag2Activity overloads forward to SendTag2ActivityWithIntent without a source
	 * intent.
	 */
	public static void SendTag2Activity(Activity act, int tag, Class<?> clazz) {
		SendTag2Activity(act, tag, clazz, null);
	}

	public static void SendTag2Activity(Activity act, int tag, Class<?> clazz, String tagsToIntent) {

        SendTag2ActivityWithIntent(act, tag, clazz, null, tagsToIntent);
	}

	public static final int PHOTONONE = 0;
	public static final int PHOTOHRAPH = 11;
	public static final int PHOTOZOOM = 12;
	public static final int PHOTORESULT = 13;

    /**
     * Forwards with no extra boolean tag.
     */
    public static void SendTag2ActivityWithIntent(Activity act, int tag, Class<?> clazz, Intent intent) {
        SendTag2ActivityWithIntent(act, tag, clazz, intent, null);
    }

	/**
	 * Starts clazz from act with the int tag under ACTIVITY_TAG, an optional boolean extra named
	 * by tagsToIntent, and, when a source intent is given, its deep-link URI and notification
	 * name. Every failure is swallowed, so a missing activity or a null act only shows in debug
	 * logs.
	 */
	public static void SendTag2ActivityWithIntent(Activity act, int tag, Class<?> clazz, Intent intent, String tagsToIntent) {
		try {
			Log.d(TAG, "SendTag2ActivityWithIntent, act: " + act.toString() + ", tag: " + tag + ", clazz: " + clazz.getSimpleName() + ", extraTags: " + (tagsToIntent != null ? tagsToIntent : "null"));
		} catch (Throwable ignored) {

		}
		try {
			Intent i = new Intent(act, clazz);
			// NEW_TASK allows starting from a non-activity flow, and SINGLE_TOP makes an instance
			// already on top receive the intent through onNewIntent instead of being recreated.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			i.putExtra(ACTIVITY_TAG, tag);

            if (tagsToIntent != null && tagsToIntent.length() != 0) {
                Log.d(TAG, "SendTag2ActivityWithIntent with extraTags: " + tagsToIntent);
                // The tag name itself becomes a boolean extra set to true, e.g. tagsToIntent "X"
                // adds extra X=true.
                i.putExtra(tagsToIntent, true);
            }
			
			if (intent != null) {
                Uri uri = intent.getData();
                // The data URI is cleared on the caller's intent object, and the new intent
                // carries it as a DEEP_LINK_TAG string instead.
                intent.setData(null);

                if (uri != null) {
                    i.putExtra(DEEP_LINK_TAG, uri.toString());
                }

                // A notification-click bundle passes its "name" value ("" when absent) to
                // PushNotification as the launch notification.
                Bundle bundle = intent.getBundleExtra("NotificationClickReceiver-bundle");

                if (bundle != null) {
                    String name = bundle.getString("name", "");

                    if (isDebug()) {
                        LogDebug("NotificationClickReceiver", "SendTag2ActivityWithIntent, hasExtra: " + name);
                    }

                    PushNotification.getInstance().setLaunchNotification(name);
                }
			}
			
			act.startActivity(i);
		} catch (Throwable throwable) {
			if (isDebug()) {
				LogError("SendTag2ActivityWithIntent, Throwable: " + throwable.toString());
			}
		}
	}

    /**
     * Returns the int stored under ACTIVITY_TAG, or 0 when the intent has no extras, lacks the key
     * or throws. A value written by ResetBuddleTag reads back as -1.
     */
    public static int GetBuddleTag(Intent intent) {
        try
        {
            Bundle buddle = intent.getExtras();
            if (buddle != null && buddle.containsKey(ACTIVITY_TAG))
            {
                int tag = buddle.getInt(ACTIVITY_TAG);

                // Clears the Bundle returned by getExtras once the tag has been read.
                buddle.clear();

                return tag;
            }
        }
        catch (Throwable m)
        {
            if (isDebug())
            {
                LogError(TAG, "GetBuddleTag(Intent), Throwable: " + m.toString());
            }
        } finally {

        }

        return 0;
    }

    /**
     * Activity form of GetBuddleTag; a null activity gives 0.
     */
    public static int GetBuddleTag(Activity act) {
        try
        {
            return GetBuddleTag(act.getIntent());
        }
        catch (Throwable m)
        {
            if (isDebug())
            {
                LogError(TAG, "GetBuddleTag(Activity), Throwable: " + m.toString());
            }
        } finally {
            
        }
        
        return 0;
	}

    /**
     * Marks the activity's intent tag as -1, but only when the intent already carries extras;
     * intents without extras are left unchanged.
     */
    public static void ResetBuddleTag(Activity act) {
        try
        {
        	Intent intent = act.getIntent();
            if (intent == null)
            {
                return;
            }

            Bundle buddle = intent.getExtras();
            if (buddle == null)
            {
                return;
            }

            intent.putExtra(ACTIVITY_TAG, -1);

        }
        catch (Throwable m)
        {
            if (isDebug())
            {
                LogError(TAG, "ResetBuddleTag(Activity), Throwable: " + m.toString());
            }
        } finally {

        }

    }
	
	/**
	 * Records the current time as the close time in tmpCloseTime.dat; canRestart compares against
	 * it.
	 */
	public static void onExit(Activity act) {
		try {
			setCloseTime(act, System.currentTimeMillis(), "tmpCloseTime.dat");
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "onExit, setCloseTime, Throwable: " + t.toString());
			}
		}
	}
	
	/**
	 * True when more than 1000 ms have passed since onExit stored the time; with no stored time
	 * getCloseTime returns 0, so the result is true. For example, closed at t=5000, a call at 5800
	 * returns false and one at 6001 returns true.
	 */
	public static boolean canRestart(Activity act) {
		long time = 0;

		time = getCloseTime(act, "tmpCloseTime.dat");

		return System.currentTimeMillis() > time + 1000;
	}
	
	/**
	 * Reads the first 8 bytes of the private file and decodes them as a big-endian long. A single
	 * read may return fewer bytes, which leaves the remaining low-order bytes zero. A missing file
	 * or any error gives 0.
	 */
	public static long getCloseTime(Context context, String name) {
		long time = 0;

		FileInputStream fis = null;
		try {
			fis = context.getApplicationContext().openFileInput(name);
			byte[] buf = new byte[8];
			fis.read(buf, 0, buf.length);
			time = byteArrayToLong(buf);
			if (isDebug()) {
				LogDebug(TAG, "getCloseTime: " + time);
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "getCloseTime: " + time + ", Throwable: " + t.toString());
			}
		} finally {

		}

		try {
			if (fis != null) {
				fis.close();
				fis = null;
			}
		} catch (Throwable closeThrowable) {
			if (isDebug()) {
				LogError(TAG, "getCloseTime, close Throwable: " + closeThrowable.toString());
			}
		} finally {

		}

		return time;
	}

	/**
	 * Writes time as 8 big-endian bytes. MODE_PRIVATE replaces any previous content, so only the
	 * latest time is kept.
	 */
	public static void setCloseTime(Context context, long time, String name) {
		FileOutputStream fos = null;
		try {
			byte[] buf = longToByteArray(time);

			fos = context.getApplicationContext().openFileOutput(name,
					Context.MODE_PRIVATE);
			fos.write(buf, 0, buf.length);
			fos.flush();

			if (isDebug()) {
				LogDebug(TAG, "setCloseTime: " + time);
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "setCloseTime: " + time + ", Throwable: " + t.toString());
			}
		} finally {

		}

		try {
			if (fos != null) {
				fos.close();
				fos = null;
			}
		} catch (Throwable closeThrowable) {
			if (isDebug()) {
				LogError(TAG, "setCloseTime, close Throwable: " + closeThrowable.toString());
			}
		} finally {

		}

	}

	/**
	 * Big-endian encoding: the highest byte comes first, e.g. 0x0102030405060708 becomes
	 * {1,2,3,4,5,6,7,8}.
	 */
	public static byte[] longToByteArray(long s) {
		byte[] buf = new byte[8];
		buf[0] = (byte) ((s >> 56) & 0xff);
		buf[1] = (byte) ((s >> 48) & 0xff);
		buf[2] = (byte) ((s >> 40) & 0xff);
		buf[3] = (byte) ((s >> 32) & 0xff);
		buf[4] = (byte) ((s >> 24) & 0xff);
		buf[5] = (byte) ((s >> 16) & 0xff);
		buf[6] = (byte) ((s >> 8) & 0xff);
		buf[7] = (byte) ((s >> 0) & 0xff);
		return buf;
	}

	/**
	 * Inverse of longToByteArray; b needs at least 8 entries. Each byte is masked with 0xff before
	 * shifting so negative bytes do not sign-extend, e.g. byte -128 contributes 0x80, not
	 * 0xFF...80.
	 */
	public static long byteArrayToLong(byte[] b) {
		return ((((long) b[7] & 0xff) << 0) | (((long) b[6] & 0xff) << 8)
				| (((long) b[5] & 0xff) << 16)
				| (((long) b[4] & 0xff) << 24)
				| (((long) b[3] & 0xff) << 32)
				| (((long) b[2] & 0xff) << 40)
				| (((long) b[1] & 0xff) << 48) | (((long) b[0] & 0xff) << 56));
	}
	
	/**
	 * Two uppercase hex digits per byte, high nibble first, e.g. {0x3A, -1} becomes "3AFF". A null
	 * array throws inside the try and returns "".
	 */
	public static String toHexString(byte[] bytes) {
		try {
			final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7',
					'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			final StringBuilder sb = new StringBuilder(2 * bytes.length);
			for (final byte b : bytes) {
				sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(
						HEX_DIGITS[b & 0x0F]);
			}
			return sb.toString();
		} catch (Throwable toHexStringThrowable) {
			Log.e(TAG, "toHexString, Throwable: " + toHexStringThrowable.toString());
		} finally {

		}

		return "";
	}
	
	/**
	 * MD5 of the string's bytes in the platform default charset, as 32 uppercase hex characters,
	 * or "" on failure.
	 */
	public static String MD5(String msg) {
		try {
			MessageDigest ms = MessageDigest.getInstance("MD5");
			ms.update(msg.getBytes());
			byte[] bs = ms.digest();
			return toHexString(bs);
		} catch (Throwable m) {
			Log.e(TAG, "MD5, Throwable: " + m.toString());
		}
		return "";
	}
	
	/**
	 * Streams the file through MD5 in chunks using cache as the read buffer (16 KB when null), so
	 * callers can reuse one buffer across many files. Returns 32 uppercase hex characters, or ""
	 * on failure.
	 */
	public static String FileMD5(String filePath, byte[] cache) {
		String md5 = "";

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			MessageDigest messageDigest = MessageDigest
					.getInstance("MD5");

			if (cache == null) {
				cache = new byte[16384];
			}

			int len;
			while ((len = fis.read(cache)) != -1) {
				messageDigest.update(cache, 0, len);
			}

			byte[] bs = messageDigest.digest();
			md5 = toHexString(bs);

			messageDigest = null;
			bs = null;

		} catch (Throwable m) {
			Log.e(TAG, "FileMD5, Throwable: " + m.toString());
		} finally {

		}

		try {
			if (null != fis) {
				fis.close();
			}
		} catch (Throwable t0) {
		} finally {
			fis = null;
		}

		return md5;
	}
	
	/**
	 * Obtains the running Application without a Context by calling the static
	 * currentActivityThread() on android.app.ActivityThread and then its getApplication(). Returns
	 * null on failure.
	 */
	public static Application getApplication() {
		Application ret = null;
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			Object thread = activityThread.getMethod("currentActivityThread")
					.invoke(null, (Object[]) null);
			Object app = activityThread.getMethod("getApplication").invoke(
					thread, (Object[]) null);
			ret = (Application) app;
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "getApplication, Throwable: " + t.toString());
			}
		} finally {
			
		}
		return ret;
	}
	
	/**
	 * Application context taken from getApplication(); if that returns null, the call throws and
	 * null is returned.
	 */
	public static Context getApplicationContext() {
		Context ret = null;
		try {
			ret = getApplication().getApplicationContext();
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "getApplicationContext, Throwable: " + t.toString());
			}
		} finally {
			
		}
		
		return ret;
	}
	
	/**
	 * Reads a whole private app file as text in the default charset. A null ctx falls back to
	 * getApplicationContext(), and a missing file or any error gives "".
	 */
	public static String readFromFile(Context ctx, String fileName) {
		String ret = "";
		FileInputStream fis = null;
		try {
			if (ctx == null) {
				if (isDebug()) {
					LogWarn(TAG, "readFromFile, context is null");
				}
				ctx = getApplicationContext();
			}
			fis = ctx.getApplicationContext().openFileInput(fileName);
			// available() serves as the file size and a single read fills the buffer; any bytes
			// that read does not deliver stay zero.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			ret = new String(buffer);
		} catch (Throwable readThrowable) {
			if (isDebug()) {
				LogWarn(TAG, "readFromFile, read Throwable: " + readThrowable.toString());
			}
		} finally {

		}

		try {
			if (fis != null) {
				fis.close();
				fis = null;
			}
		} catch (Throwable closeThrowable) {
			if (isDebug()) {
				LogError(TAG, "readFromFile, close Throwable: " + closeThrowable.toString());
			}
		} finally {

		}

		return ret;
	}

	/**
	 * Writes msg to a private app file, replacing earlier content, and returns true once the bytes
	 * are written and flushed.
	 */
	public static boolean writeToFile(Context ctx, String fileName, String msg) {
		boolean ret = false;
		FileOutputStream fos = null;
		try {
			if (ctx == null) {
				if (isDebug()) {
					LogWarn(TAG, "writeToFile, context is null");
				}
				ctx = getApplicationContext();
			}
			fos = ctx.getApplicationContext().openFileOutput(fileName, Activity.MODE_PRIVATE);
			fos.write(msg.getBytes());
			fos.flush();
			ret = true;
		} catch (Throwable writeThrowable) {
			if (isDebug()) {
				LogError(TAG, "writeToFile, write Throwable: " + writeThrowable.toString());
			}
		} finally {

		}

		try {
			if (fos != null) {
				fos.close();
				fos = null;
			}
		} catch (Throwable closeThrowable) {
			if (isDebug()) {
				LogError(TAG, "writeToFile, close Throwable: " + closeThrowable.toString());
			}
		} finally {

		}

		return ret;
	}
	
	/**
	 * Shows a long toast only when SetDebug(true) was called and ctx and msg are present. It posts
	 * to the main looper, so callers on any thread can use it.
	 */
	public static void toastMakeText(final Context ctx, final String msg)
	{
		if (debug == false)
			return;
		
		if (ctx == null)
			return;
		
		if (msg == null || msg.isEmpty())
			return;
		
		try {
			if (mDebugHandler == null) {
				mDebugHandler = new Handler(Looper.getMainLooper());
			}
			
			mDebugHandler.post(new Runnable() {
	
				public void run() {

					Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
				}
	
			});
		} catch (Throwable m) {
			if (isDebug()) {
				LogError("toastMakeText, Throwable: " + m.toString());
			}
		}
		finally {
			
		}
	}
	
	/**
	 * A null resources object from the application context is treated as the app being
	 * mid-replacement. With killProcess the own process is killed; otherwise the method returns
	 * true. In every other case, including exceptions, it returns false.
	 */
	public static boolean checkAppReplacingState(Context ctx, boolean killProcess)
	{
		try {
			if (ctx.getApplicationContext().getResources() == null)
			{
				if (killProcess)
				{
					if (isDebug())
					{
						LogWarn("checkAppReplacingState, kill process...");
						toastMakeText(ctx, "checkAppReplacingState, kill process...");
					}
					
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				else
				{
					if (isDebug())
					{
						LogWarn("checkAppReplacingState: true");
						toastMakeText(ctx, "checkAppReplacingState: true");
					}
					return true;
				}
			}
		} catch (Throwable m) {
			if (isDebug())
			{
				LogError("checkAppReplacingState, Throwable: " + m.toString());
				toastMakeText(ctx, "checkAppReplacingState, Throwable: " + m.toString());
			}
		} finally {
			
		}

		if (isDebug())
		{
			LogDebug("checkAppReplacingState: false");
		}

		return false;
	}

	/**
	 * Returns e's printed stack trace as a string, or "" on failure.
	 */
	public static String getStackTrace(Throwable e) {
		String stackTrace = "";
		Writer writer = null;
		PrintWriter printWriter = null;
		try {
			writer = new StringWriter();
			printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			stackTrace = writer.toString();
		} catch (Throwable throwable) {
			if (isDebug()) {
				LogError("getStackTrace, Throwable: " + throwable.toString());
			}
			stackTrace = "";
		} finally {

		}

		try {
			if (printWriter != null) {
				printWriter.close();
			}
		} catch (Throwable closePrintWriterThrowable) {
			if (isDebug()) {
				LogError("getStackTrace, close PrintWriter Throwable: " + closePrintWriterThrowable.toString());
			}
		} finally {

		}

		try {
			if (writer != null) {
				writer.close();
			}
		} catch (Throwable closeWriterThrowable) {
			if (isDebug()) {
				LogError("getStackTrace, close Writer Throwable: " + closeWriterThrowable.toString());
			}
		} finally {

		}

		return stackTrace;
	}

	/**
	 * Runs "cat /data/anr/traces.txt" and returns its standard output with empty lines removed. If
	 * the command cannot be started, the exception's text is returned instead of a trace, and the
	 * process is destroyed afterwards either way.
	 */
	public static String getANRTrace() {
		Process p = null;
		String ANR = "";
		try {
			p = Runtime.getRuntime().exec("cat /data/anr/traces.txt");

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(p.getInputStream()));
			StringBuilder log = new StringBuilder();
			String line = "";
			try {
				while ((line = bufferedReader.readLine()) != null) {
					if (line.isEmpty()) {
						continue;
					}
					log.append(line);
					log.append("\n");
				}
			} catch (Throwable readLineT) {
				if (isDebug()) {
					LogError("getANRTrace, readLine Throwable: " + readLineT.toString());
				}
			} finally {

			}

			ANR = log.toString();
		} catch (Throwable t) {
			if (isDebug()) {
				LogError("getANRTrace, Throwable: " + t.toString());
			}
			ANR = t.toString();
		} finally {

		}

		try {
			if (p != null) {
				p.destroy();
				p = null;
			}
		} catch (Throwable destroyT) {
			if (isDebug()) {
				LogError("getANRTrace, destroy process Throwable: " + destroyT.toString());
			}
		} finally {

		}

		if (isDebug()) {
			LogWarn("getANRTrace, trace: " + ANR);
		}

		return ANR;
	}
	
	/**
	 * Runs "logcat -d", which prints the current log buffer and exits, and returns the filtered
	 * lines joined by newlines. With tofile it also writes the same lines to the ML-Logcats cache
	 * folder, defaulting to "ML-Logcat-<millis>.txt". If the command cannot be started, the
	 * exception's text is returned.
	 */
	public static String getLogcat(boolean tofile, String logcatFileName) {
		Process p = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		FileOutputStream fos = null;
		String logcat = "";
		try {
			p = Runtime.getRuntime().exec("logcat -d");

			inputStreamReader = new InputStreamReader(
					p.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder log = new StringBuilder();
			String line = "";

			if (tofile == true) {
				if (logcatFileName == null || logcatFileName.isEmpty()) {
					logcatFileName = "ML-Logcat-" + System.currentTimeMillis() + ".txt";
				}
				
				try {
					File dir = new File(GetCacheDir(null, "ML-Logcats"));
				    if (dir.exists() == false) {
				    	dir.mkdir();
				    }
				    
					File file = new File(dir, logcatFileName);
					// If the output file cannot be opened, fos stays null and the lines are still
					// collected in memory.
					fos = new FileOutputStream(file);
				} catch (Throwable writeThrowable) {
					if (isDebug()) {
						LogError("getLogcat, saveToFile Throwable: " + writeThrowable.toString());
					}
				} finally {
					
				}
			}
			
			try {
				while ((line = bufferedReader.readLine()) != null) {
					// Empty lines and lines carrying any of three marker substrings are dropped
					// from both the returned text and the file.
					if (line.isEmpty() 
							|| line.contains("Unable to find libmoba")
							|| line.contains("UnityEngineDebug.cpp")
							|| line.contains(".cpp Line:")) {
						continue;
					}

					log.append(line);
					log.append("\n");

					if (tofile == true && fos != null) {
						try {
							// Each line is written and flushed on its own, so the file keeps
							// whatever was captured even if reading stops early.
							fos.write((line + "\n").getBytes());
							fos.flush();

						} catch (Throwable writeT) {
							if (isDebug()) {
								LogError("getLogcat, saveToFile write Throwable: " + writeT.toString());
							}
						} finally {

						}
					}
				}
			} catch (Throwable readLineT) {
				if (isDebug()) {
					LogError("getLogcat, readLine Throwable: " + readLineT.toString());
				}
			} finally {

			}

			logcat = log.toString();
		} catch (Throwable t) {
			if (isDebug()) {
				LogError("getLogcat, Throwable: " + t.toString());
			}
			logcat = t.toString();
		} finally {

		}

		try {
			if (fos != null) {
				fos.close();
				fos = null;
			}
		} catch (Throwable closeFOSThrowable) {
			if (isDebug()) {
				LogError("getLogcat, close FileOutputStream Throwable: " + closeFOSThrowable.toString());
			}
		} finally {

		}
		
		try {
			if (bufferedReader != null) {
				bufferedReader.close();
				bufferedReader = null;
			}
		} catch (Throwable closeBRThrowable) {
			if (isDebug()) {
				LogError("getLogcat, close BufferedReader Throwable: " + closeBRThrowable.toString());
			}
		} finally {

		}
		
		try {
			if (inputStreamReader != null) {
				inputStreamReader.close();
				inputStreamReader = null;
			}
		} catch (Throwable closeISRThrowable) {
			if (isDebug()) {
				LogError("getLogcat, close InputStreamReader Throwable: " + closeISRThrowable.toString());
			}
		} finally {

		}

		try {
			if (p != null) {
				p.destroy();
				p = null;
			}
		} catch (Throwable destroyT) {
			if (isDebug()) {
				LogError("getLogcat, destroy process Throwable: " + destroyT.toString());
			}
		} finally {

		}

		return logcat;
	}
	
	/**
	 * Writes msg to fileName in the ML-Logcats cache folder, replacing any existing file; failures
	 * are only logged in debug mode.
	 */
	public static void saveToCacheFile(Context ctx, String msg, String fileName)
	{
		FileOutputStream fos = null;
		try {
			
			File dir = new File(GetCacheDir(ctx, "ML-Logcats"));
			try {
				if (dir.exists() == false) {
			    	dir.mkdir();
			    }
			} catch (Throwable mkDirT) {
				if (isDebug()) {
					LogWarn(TAG, "saveToCacheFile, mkdir Throwable: " + mkDirT.toString());
				}
			} finally {
				
			}

			File file = new File(dir, fileName);
			fos = new FileOutputStream(file);
			
			fos.write(msg.getBytes());
			fos.flush();
		} catch (Throwable writeThrowable) {
			if (isDebug()) {
				LogWarn(TAG, "saveToCacheFile, write Throwable: " + writeThrowable.toString());
			}
		} finally {

		}

		try {
			if (fos != null) {
				fos.close();
				fos = null;
			}
		} catch (Throwable closeFOSThrowable) {
			if (isDebug()) {
				LogWarn(TAG, "saveToCacheFile, close Throwable: " + closeFOSThrowable.toString());
			}
		} finally {

		}
	}
	
	/**
	 * Reads fileName from the ML-Logcats cache folder and can delete it afterwards. Every line
	 * gets '\n' appended, so CRLF endings become LF and a final newline is added. A missing file
	 * or any error gives "".
	 */
	public static String readFromCacheFile(Context ctx, String fileName, boolean toDelete)
	{
		String ret = "";

		FileInputStream fis = null;
		try {
			File dir = new File(GetCacheDir(ctx, "ML-Logcats"));

			File file = new File(dir, fileName);
			if (file.exists())
			{
				StringBuilder source = new StringBuilder();
				
				fis = new FileInputStream(file);

				BufferedReader in = new BufferedReader(new InputStreamReader(fis));

		        String line = "";

		        while ((line = in.readLine()) != null) {
		        	source.append(line).append('\n');
				}
		        
		        ret = source.toString();

		        try {
					in.close();
				} catch (Throwable closeBRThrowable) {
					if (isDebug()) {
						LogWarn(TAG, "readFromCacheFile, close BufferedReader Throwable: " + closeBRThrowable.toString());
					}
				} finally {
					
				}
		        
		        try {
		        	// The delete happens only after the content has been read into ret, so a
		        	// failed delete still returns the text.
		        	if (toDelete) {
		        		boolean delete = file.delete();
		        		if (delete == false) {
		        			if (isDebug()) {
								LogWarn(TAG, "readFromCacheFile, can't delete");
							}
		        		}
		        	}
		        } catch (Throwable deleteThrowable) {
		        	if (isDebug()) {
						LogWarn(TAG, "readFromCacheFile, delete Throwable: " + deleteThrowable.toString());
					}
		        } finally {
		        	
		        }
		        
		        source = null;
			} else {
				if (isDebug()) {
					LogDebug(TAG, "readFromCacheFile, can not find file at path: " + file.getAbsolutePath());
				}
			}
		} catch (Throwable readThrowable) {
			if (isDebug()) {
				LogWarn(TAG, "readFromCacheFile, read Throwable: " + readThrowable.toString());
			}
		} finally {

		}

		try {
			if (fis != null) {
				fis.close();
				fis = null;
			}
		} catch (Throwable closeFISThrowable) {
			if (isDebug()) {
				LogWarn(TAG, "readFromCacheFile, close FileInputStream Throwable: " + closeFISThrowable.toString());
			}
		} finally {

		}

		return ret;
	}

	/**
	 * True when some running process whose name contains packageName has foreground importance.
	 * Matching by substring also accepts longer names that include it. Any failure gives false.
	 */
	public static boolean isAppInForeground(Context ctx, String packageName) {
		boolean focused = false;

		try {
			final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

			if (activityManager == null) {
				if (isDebug()) {
					LogError(TAG, "isAppInForeground, getSystemService is null");
				}

				return focused;
			}

			final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

			if (procList != null)
				for (ActivityManager.RunningAppProcessInfo process : procList) {
					if (process.processName.contains(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						focused = true;
						break;
					}
				}
			else
			{
				if (isDebug()) {
					LogError(TAG, "isAppInForeground, getRunningAppProcesses is null");
				}
			}

		} catch (Throwable m) {
			if (isDebug()) {
				LogError(TAG, "isAppInForeground, Throwable: " + m.toString());
			}
		} finally {

		}

		return focused;
	}

    /**
     * Receives the app, data and cache sizes in bytes from QueryPackageSize.
     */
    public static interface OnPackageSizeCallback {
        void onStats(long appSize, long dataSize, long cacheSize);
    }
	
	/**
	 * Returns the class name of the Application behind ctx. The cast requires an Activity; any
	 * other Context throws and "" is returned.
	 */
	public static String getApplicationName(Context ctx) {
		String name = "";
		
		try {
			name = ((Activity) ctx).getApplication().getClass().getName();
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "getApplicationName, Throwable: " + t.toString());
			}
		} finally {
			
		}
		 
		return name;
	}
	
	/**
	 * Hashes the first signing certificate of the own package with the digest algorithm named by
	 * type and returns lowercase hex. The result is "" when there is no signature, the algorithm
	 * is unknown, or anything fails.
	 */
	public static String getSignature(Context ctx, final String type)
	{
		String signature = "";

		try
		{
			String PackageName = ctx.getPackageName();
			Signature[] sigs = ctx.getPackageManager().getPackageInfo(PackageName, PackageManager.GET_SIGNATURES).signatures;

			if (null != sigs && sigs.length > 0)
			{
				Signature sig = sigs[0];

				if (null != sig)
				{
					MessageDigest md = MessageDigest.getInstance(type);
					
					if (null != md)
					{
						md.update(sig.toByteArray());
						byte[] digest = md.digest();
						
						StringBuilder toRet = new StringBuilder();

						for (int i = 0; i < digest.length; i++)
						{
							int b = digest[i] & 0xFF;
							
							// Setting bit 0x100 forces three hex digits so substring(1, 3) keeps
							// two with a leading zero, e.g. 0x0a becomes "10a" and then "0a".
							final String hex = Integer.toHexString(b | 0x100).substring(1, 3);
							toRet.append(hex);
						}
						
						signature = toRet.toString();
					}
				}
			}

		}
		catch (Throwable t)
		{
			if (isDebug())
			{
				LogError(TAG, "getSignature, Throwable: " + t.toString());
			}
		}
		
		return signature;
	}
	
	/**
	 * Looks up GoogleApiAvailability by reflection, so no compile-time dependency is needed, and
	 * returns the int result of isGooglePlayServicesAvailable(ctx). The result is -1 when the
	 * class is absent or any step fails.
	 */
	public static int isGooglePlayServicesAvailable(Context ctx)
	{
		int ver = -1;
		try
		{
			final Class<?> clazz = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
			
			if (clazz != null)
			{
				java.lang.reflect.Method getInstance = null;
				Object object = null;
				getInstance = clazz.getMethod("getInstance");
			    if (getInstance != null)
			    {
			    	object = getInstance.invoke(null);
			    	if (object != null)
				    {
				    	java.lang.reflect.Method method = clazz.getMethod("isGooglePlayServicesAvailable",
				    			Context.class);
				    	
				    	if (method != null)
				    	{
				    		Object obj = method.invoke(object, ctx);
				    		// The boxed result is parsed through its string form into an int.
				    		ver = Integer.valueOf(String.valueOf(obj));
				    	}
				    }
			    }
			}
			
		}
		catch (Throwable t)
		{
			if (isDebug())
			{
				LogError(TAG, "getGoogleApiAvailability, Throwable: " + t.toString());
			}
		}

        return ver;
	}
	
	
	/**
	 * Maps the listed status codes to their names; any other value, e.g. 12 or -1, comes back as
	 * its decimal text.
	 */
	public static String getGoogleApiAvailability(int value)
	{
        String ret = "";

        if (value == 0)
        {
            ret = "SUCCESS";
        }
        else if (value == 1)
        {
        	ret = "SERVICE_MISSING";
        }
        else if (value == 2)
        {
        	ret = "SERVICE_VERSION_UPDATE_REQUIRED";
        }
        else if (value == 3)
        {
        	ret = "SERVICE_DISABLED";
        }
        else if (value == 4)
        {
        	ret = "SIGN_IN_REQUIRED";
        }
        else if (value == 5)
        {
        	ret = "INVALID_ACCOUNT";
        }
        else if (value == 6)
        {
        	ret = "RESOLUTION_REQUIRED";
        }
        else if (value == 7)
        {
        	ret = "NETWORK_ERROR";
        }
        else if (value == 8)
        {
        	ret = "INTERNAL_ERROR";
        }
        else if (value == 9)
        {
        	ret = "SERVICE_INVALID";
        }
        else if (value == 10)
        {
        	ret = "DEVELOPER_ERROR";
        }
        else if (value == 11)
        {
        	ret = "LICENSE_CHECK_FAILED";
        }
        else if (value == 13)
        {
        	ret = "CANCELED";
        }
        else if (value == 14)
        {
        	ret = "TIMEOUT";
        }
        else if (value == 15)
        {
        	ret = "INTERRUPTED";
        }
        else if (value == 16)
        {
        	ret = "API_UNAVAILABLE";
        }
        else if (value == 17)
        {
        	ret = "SIGN_IN_FAILED";
        }
        else if (value == 18)
        {
        	ret = "SERVICE_UPDATING";
        }
        else if (value == 19)
        {
        	ret = "SERVICE_MISSING_PERMISSION";
        }
        else
        {
            ret = String.valueOf(value);
        }

        return ret;
	}
	
	
	
	/**
	 * Writes asynchronously through apply.
	 */
	public static void SetSharedPreferences(Context ctx, String key, String value)
	{
		SetSharedPreferences(ctx, key, value, false);
	}

	/**
	 * Stores a string in the "__SharedPreference__" file shared by all the preference helpers
	 * here. With isImmediately the write is committed synchronously; otherwise apply schedules it.
	 */
	public static void SetSharedPreferences(Context ctx, String key, String value, boolean isImmediately)
	{
		try
		{
			Context applicationContext = (ctx == null ? getApplicationContext() : ctx.getApplicationContext());
			
			final String xut_prefs = "__SharedPreference__";

			SharedPreferences prefs = applicationContext.getSharedPreferences(xut_prefs, Context.MODE_PRIVATE);

			SharedPreferences.Editor prefsEditor = prefs.edit();

			prefsEditor.putString(key, value);

			if (isImmediately)
			{
				// commit blocks until written and reports success; if it fails, apply queues the
				// same edit again.
				boolean success = prefsEditor.commit();
				if (success == false)
				{
					prefsEditor.apply();
					if (isDebug())
					{
						LogWarn(TAG, "SetSharedPreferences, context: " + ctx.toString() + ", key: " + key + ", value: , commit failed");
					}
				}
			}
			else
			{
				prefsEditor.apply();
			}
		}
		catch (Throwable t)
		{
			if (isDebug())
			{
				LogError(TAG, "SetSharedPreferences, context: " + ctx.toString() + ", key: " + key + ", value: "
						+ ", Throwable: " + t.toString());
			}
		}
	}

	/**
	 * Reads key with "0" as the default.
	 */
	public static String GetSharedPreferences(Context ctx, String key)
	{
		return GetSharedPreferences(ctx, key, "0");
	}

	/**
	 * Returns the stored string, or defaultValue ("0" when null) for a missing key, or "" on
	 * failure. A key stored with a non-string type throws and also gives "".
	 */
	public static String GetSharedPreferences(Context ctx, String key, String defaultValue)
	{
		String str = "";

		try
		{
			Context applicationContext = (ctx == null ? getApplicationContext() : ctx.getApplicationContext());
			
			if (defaultValue == null)
				defaultValue = "0";

			final String xut_prefs = "__SharedPreference__";

			SharedPreferences prefs = applicationContext.getSharedPreferences(xut_prefs, Context.MODE_PRIVATE);

			str = prefs.getString(key, defaultValue);
		}
		catch (Throwable t)
		{
			if (isDebug())
			{
				LogError(TAG, "GetSharedPreferences, context: " + ctx.toString() + ", key: " + ", Throwable: "
						+ t.toString());
			}
		} finally {
			
		}

		return str;
	}
	
	/**
	 * Removes key through apply, so the removal is written asynchronously.
	 */
	public static void RemoveSharedPrefrences(Context ctx, String key)
	{
		try
		{
			Context applicationContext = (ctx == null ? getApplicationContext() : ctx.getApplicationContext());

			final String xut_prefs = "__SharedPreference__";

			SharedPreferences prefs = applicationContext.getSharedPreferences(xut_prefs, Context.MODE_PRIVATE);

			prefs.edit().remove(key).apply();
		}
		catch (Throwable t)
		{
			if (isDebug())
			{
				LogError(TAG, "RemoveSharedPrefrences, key: " + key + ", Throwable: " + t.toString());
			}
		}
	}

	/** Writes the applied changes of the shared preferences to disk now (commit waits for it). */
	public static void SaveSharedPreferences(Context ctx)
	{
		try
		{
			Context applicationContext = (ctx == null ? getApplicationContext() : ctx.getApplicationContext());

			final String xut_prefs = "__SharedPreference__";

			SharedPreferences prefs = applicationContext.getSharedPreferences(xut_prefs, Context.MODE_PRIVATE);

			// A warning is logged only in debug mode when the commit reports false.
			if (!prefs.edit().commit() && isDebug())
			{
				LogWarn(TAG, "SaveSharedPreferences, commit failed");
			}
		}
		catch (Throwable t)
		{
			if (isDebug())
			{
				LogError(TAG, "SaveSharedPreferences, Throwable: " + t.toString());
			}
		}
	}

	/**
	 * First install time of the own package in milliseconds since the epoch, or 0 on failure.
	 */
	public static long getAppFirstInstallTime(Activity ctx) {
		long time = 0;

		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
			
			if (packageInfo == null) {
				return time;
			}

			time = packageInfo.firstInstallTime;
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "getAppFirstInstallTime, Throwable: " + t.toString());
			}
		} finally {
			
		}

		return time;
	}

	/**
	 * Time of the last update of the own package in milliseconds since the epoch, or 0 on failure.
	 */
	public static long getAppLastUpdateTime(Activity ctx) {
		long time = 0;

		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
			
			if (packageInfo == null) {
				return time;
			}

			time = packageInfo.lastUpdateTime;
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "getAppLastUpdateTime, Throwable: " + t.toString());
			}
		} finally {
			
		}

		return time;
	}
	
	/**
	 * Stores timestamp as decimal text in a private app file, replacing the previous value.
	 */
	public static void SetUnzipTimestamp(Activity ctx, long timestamp)
	{
		final String fileName = "__Resources_UnzipTimestamp__";
		
		writeToFile(ctx.getApplicationContext(), fileName, String.valueOf(timestamp));
	}
	
	/**
	 * Reads back the value written by SetUnzipTimestamp. A missing file makes readFromFile return
	 * "", parseLong then throws, and 0 is returned.
	 */
	public static long GetUnzipTimestamp(Activity ctx)
	{
		long ret = 0;

		final String fileName = "__Resources_UnzipTimestamp__";
		
		try
		{
			ret = Long.parseLong(readFromFile(ctx.getApplicationContext(), fileName));
		}
		catch (Throwable t)
		{
			if (isDebug())
			{
				LogError(TAG, "GetUnzipTimestamp, Throwable: " + t.toString());
			}
		} finally {
			
		}

		return ret;
	}
	
	/**
	 * Returns the media duration as a float in milliseconds, not seconds, e.g. metadata "90500"
	 * gives 90500.0. A missing value or unreadable file gives 0.
	 */
	public static float GetVideoDuration(String filePath) {
		float duration = 0;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			

			
			String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			
			duration = Integer.parseInt(durationText) ;
		} catch (Exception e) {
			if (isDebug()) {
				LogError(TAG, "GetVideoDuration, Exception: " + e.toString());
			}
		} finally {
			// The retriever is released on every path, including failure.
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Throwable releaseT) {
				}
			}
			
		}
		return duration;
	}
	
	/**
	 * Video width in pixels from the file's metadata, or 0 when it is missing or the file cannot
	 * be read.
	 */
	public static int GetVideoWidth(String filePath) {
		int w = 0;

		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
		    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			w = Integer.parseInt(width);
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetVideoWidth, Throwable: " + t.toString());
			}
		} finally {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Throwable releaseT) {
				}
			}
			
		}
		return w;
	}
	
	/**
	 * Video height in pixels, with the same rules as GetVideoWidth.
	 */
	public static int GetVideoHeight(String filePath) {
		int h = 0;

		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
		    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		    h = Integer.parseInt(height);
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, "GetVideoHeight, Throwable: " + t.toString());
			}
		} finally {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Throwable releaseT) {
				}
			}
			
		}
		return h;
	}
	
	/**
	 * User-visible OS release string such as "13", or "" on failure.
	 */
	public static String GetOSVersion() {
		String version = "";
		try {
			version = Build.VERSION.RELEASE;
		} catch (Throwable t) {
			if (isDebug()) {
				LogError(TAG, ", GetOSVersion, Throwable: " + t.toString());
			}
		} finally {
			
		}
		return version;
	}

    /**
     * Reports packageName's app, data and cache sizes in bytes through callback. From Android O it
     * queries storage stats per volume and calls back before returning. Earlier versions use a
     * package-stats observer, so the callback runs whenever the observer is notified, possibly
     * after this method returns. If the setup fails, the callback is not called at all.
     */
    public static void QueryPackageSize(Activity activity, String packageName, OnPackageSizeCallback callback) {
        try {
            if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.O)) {
                StorageStatsManager stats = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                UserHandle myUserHandle = android.os.Process.myUserHandle();

                long appBytes = 0, dataBytes = 0, cacheBytes = 0;

                // use the first volume that reports a non-zero size
                for (StorageVolume storageVolume : storageVolumes) {
                    try {
                        String uuidStr = storageVolume.getUuid();
                        // A volume without a UUID string is the primary one, which
                        // StorageStatsManager addresses as UUID_DEFAULT.
                        UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        StorageStats storageStats = stats.queryStatsForPackage(uuid, packageName, myUserHandle);

                        appBytes = storageStats.getAppBytes();
                        dataBytes = storageStats.getDataBytes();
                        cacheBytes = storageStats.getCacheBytes();
                        long totalBytes = appBytes + dataBytes + cacheBytes;

                        if (totalBytes > 0) {
                            break;
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, "QueryPackageSize, Throwable 1: " + t.toString());
                    }
                }

                // Sizes are logged in MB, but the callback below receives raw bytes.
                Log.d("QueryPackageSize", "appSize: " + (appBytes * MB) + " MB, dataSize: " + (dataBytes * MB) + " MB, cacheSize: " + (cacheBytes * MB));

                if (callback != null) {
                    // If no volume reported a non-zero total, the values of the last queried
                    // volume are passed, possibly all zero.
                    callback.onStats(appBytes, dataBytes, cacheBytes);
                }
            } else {
                PackageManager pm = activity.getPackageManager();

                // hidden API before Android O, reached through reflection
                java.lang.reflect.Method pMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                pMethod.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        try {
                            // Each figure adds the internal and external parts, e.g. codeSize plus
                            // externalCodeSize for the app size; the succeeded flag is not
                            // checked.
                            long appSize = pStats.codeSize + pStats.externalCodeSize;
                            long dataSize = pStats.dataSize + pStats.externalDataSize;
                            long cacheSize = pStats.cacheSize + pStats.externalCacheSize;

                            Log.d("QueryPackageSize", "appSize: " + (appSize * MB) + " MB, dataSize: " + (dataSize * MB) + " MB, cacheSize: " + (cacheSize * MB));

                            if (callback != null) {
                                callback.onStats(appSize, dataSize, cacheSize);
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, "QueryPackageSize, Throwable 2: " + t.toString());
                        } finally {
                            
                        }
                    }
                });
            }
        } catch (Throwable t) {
            Log.e(TAG, "QueryPackageSize, Throwable: " + t.toString());
        } finally {
            
        }
    }
    
    /**
     * Returns the file libName inside the app's native library folder, or null. The null cases, a
     * missing folder, a missing file or an exception, are each reported through SendError.
     */
    public static File GetLibFile(Context ctx, final String libName) {
		
		File ret = null;
	   		
		try {
			ApplicationInfo applicationInfo = ctx.getApplicationContext().getApplicationInfo();

			if (applicationInfo == null) {
				SDKReportClientBridge.SendError("GetLibFile, applicationInfo is null");
				return ret;
		    }
			
			String nativeLibraryDir = applicationInfo.nativeLibraryDir;
			if (nativeLibraryDir == null || nativeLibraryDir.isEmpty()) {
				SDKReportClientBridge.SendError("GetLibFile, nativeLibraryDir is null or empty");
				return ret;
		    }
			
			File file = new File(nativeLibraryDir, libName);
			if (file.exists()) {
				ret = file;
			} else {
				SDKReportClientBridge.SendError("GetLibFile, " + libName + " is not exists in path: " + file.getAbsolutePath());
			}
		} catch (Throwable t) {
			if (isDebug()) {
				LogWarn(TAG, "GetLibFile, Throwable: " + t.toString());
			}
			
			SDKReportClientBridge.SendError("GetLibFile, Throwable: " + t.toString());
		}
		return ret;
	}

}
