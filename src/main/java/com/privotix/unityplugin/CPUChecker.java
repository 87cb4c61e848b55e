/*
 * Decides at startup whether the installed package carries native code usable on this device's
 * CPU. IsApkValidate stores the asset manager that the asset checks read, accepts at once if the
 * ARM asset exists, and otherwise reads the CPU type from the system C library's ELF header. On an
 * x86 device it accepts an x86 asset or a native library that the activity's class loader can
 * find; when nothing matches it shows a dialog and returns false.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class CPUChecker {


	public static final String META_DATA_LIB_NAME = "android.app.lib_name";
	private static AssetManager mAssetManager;

	public static boolean IsX86()
	{
		try {
			File koRootDir = Environment.getRootDirectory();
			File koLibcFile = new File(koRootDir, "lib/libc.so");
			// Reads the system libc under the root directory; any failure to open or read it is
			// swallowed and reported as not x86.
			RandomAccessFile kobj = new RandomAccessFile(koLibcFile, "r");
			// e_machine field of the ELF header
			kobj.seek(18);
			byte[] temp = new byte[2];
			kobj.readFully(temp);
			int i = temp[0] & 0xff;
			int j = temp[1] & 0xff;
			// The field is little-endian: bytes 0x3e and 0x00 give 0x3e | (0x00 << 8) = 0x3e.
			int b = i | (j << 8);
			kobj.close();
			// EM_386 or EM_X86_64
			if (b == 0x03 || b == 0x3e) {
				return true;
			}
		} catch (Throwable e) {

		}
		return false;
	}

	public static boolean IsFileExist(String path) {

		// Stays false until IsApkValidate has stored an asset manager.
		if (mAssetManager == null) {
			return false;
		}

		boolean bRet = false;
		InputStream kobj = null;
		try {
			kobj = mAssetManager.open(path);
			if (kobj == null) {
				return false;
			}

			if (kobj != null) {
				// An asset that opens but reports zero available bytes counts as absent.
				bRet = kobj.available() > 0;
				kobj.close();
			}
		} catch (Throwable e) {

		}
		return bRet;
	}

	public static boolean HasX86SO() {
		return IsFileExist("comlibs/x86/libmoba.bytes");
	}

	public static boolean HasArmSO() {
	    return IsFileExist("comlibs/armeabi-v7a/libmoba.bytes");
	}

	public static boolean IsApkValidate(final Activity kActivity, final AssetManager kAssetManager)
	{
		// Stored first because HasArmSO and HasX86SO read it through IsFileExist.
		mAssetManager = kAssetManager;

		if (true == HasArmSO()) {
			return true;
		}
		
		boolean bIsX86 = IsX86();
		if (bIsX86 && true == HasX86SO()) {
			    return true;
		}
	
		if (bIsX86) {
			try {
				ActivityInfo activityInfo = kActivity.getPackageManager().getActivityInfo(kActivity.getIntent().getComponent(), PackageManager.GET_META_DATA);
				// The library name defaults to "main" unless the activity's meta-data names
				// another under META_DATA_LIB_NAME.
				String strLibName = "main";
				if (activityInfo.metaData != null)
				{
					String strTemp = activityInfo.metaData.getString(META_DATA_LIB_NAME);
					if( strTemp != null )
					{
						strLibName = strTemp;
					}
				}

				// findLibrary returns a path when the loader holds that native library for this
				// device, or null when it does not.
				if (((BaseDexClassLoader)kActivity.getClassLoader())
					.findLibrary(strLibName) != null)
				{
					return true;
				}
			}
			catch (PackageManager.NameNotFoundException e) {
			}
		}
		else if (!bIsX86 && HasArmSO()) {
			return true;
		}
	
		// Returns false at once. "Exit" closes the activity.
		new AlertDialog.Builder(kActivity)
			.setTitle("oops")
			.setMessage("Please download game from store again!!!")
			.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					kActivity.finish();
				}
			}).show();
	
		return false;
	}
}
