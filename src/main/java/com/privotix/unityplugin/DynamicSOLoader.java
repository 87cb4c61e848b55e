/*
 * Puts a named native library into a private app directory and loads it from there with
 * System.load. The source is looked up first in a download folder under the persistent data path
 * and then at a relative comlibs path read through FileUtile, with the ABI folder chosen by
 * GetCPUArchitecture. After a successful load, the build id is read and the copy is deleted. The
 * static API keeps the current Activity, an optional forced architecture and a public stage code
 * in static fields, so an Activity must be set before any path is resolved. The singleton instance
 * API splits copying, MD5 verification and loading into separate calls, linked by per-name maps of
 * copy tasks and source MD5s, so the copy can run on its own thread.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

/**
 * Holds both the static helpers and a singleton instance. Most methods catch Throwable, log it,
 * report it through SDKReportClientBridge and return false, an empty string or 0 instead of
 * throwing.
 */
public class DynamicSOLoader {

    private static String TAG = "MobaGameSOLoader";

    /**
     * Records the last stage the static copy path reached. It is reset to 0 on entry, set to 1
     * when the download folder has the file, 2 when that copy starts, 3 inside CopySdcardFile and
     * CopySdcardFileWithMD5, 10 when the APK path is taken and 100 when neither source has the
     * file. A successful download-folder copy therefore ends at 3, not 1.
     */
    public static int m_iCopySoToApplibErrorCode = 0;
    /**
     * Needed by GetCPUArchitecture and GetApplibDirectory. It is replaced by SetCurrentActivity,
     * CopySOToApplib and LoadSO, while the instance API only reads whatever value was set last.
     */
    private static Activity mCurrentActivity = null;
    /**
     * Stays ARCH_UNKNOWN until SetCPUArchitecture succeeds. While it is unknown,
     * GetCPUArchitecture derives the ABI from nativeLibraryDir on every call.
     */
    private static CPUArchitecture mStaticCPUArchitecture = CPUArchitecture.ARCH_UNKNOWN;

    public static void SetCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    /**
     * Forces the ABI used for every later path. Only the codes 1, 2 and 3 are accepted. Any other
     * value returns false and leaves the earlier setting in place, so a bad code cannot reset it
     * to unknown.
     */
    public static boolean SetCPUArchitecture(int cpuArchitecture) {

        if (cpuArchitecture == 1) {
            Log.d(TAG, "SetCPUArchitecture: x86");
            mStaticCPUArchitecture = CPUArchitecture.ARCH_X86;
            return true;
        } else if (cpuArchitecture == 2) {
            Log.d(TAG, "SetCPUArchitecture: armv7");
            mStaticCPUArchitecture = CPUArchitecture.ARCH_ARMV7;
            return true;
        } else if (cpuArchitecture == 3) {
            Log.d(TAG, "SetCPUArchitecture: armv64");
            mStaticCPUArchitecture = CPUArchitecture.ARCH_ARMV64;
            return true;
        }

        Log.e(TAG, "SetCPUArchitecture: " + cpuArchitecture);
        return false;
    }

    public static int GetCPUArchitecture() {

        /**
         * 0: unknown
         * 1: x86
         * 2: armv7
         * 3: arm64
         */
        if (mStaticCPUArchitecture == CPUArchitecture.ARCH_X86) {
            return 1;
        } else if (mStaticCPUArchitecture == CPUArchitecture.ARCH_ARMV7) {
            return 2;
        } else if (mStaticCPUArchitecture == CPUArchitecture.ARCH_ARMV64) {
            return 3;
        }

        // Reached only when nothing has been forced. If no Activity was set, the
        // NullPointerException is caught below, reported, and the method returns 0.
        try {
            ApplicationInfo ai = mCurrentActivity.getApplicationContext().getApplicationInfo();
            if (ai != null) {
                String dir = ai.nativeLibraryDir;
                String nativeLibraryDir = dir;   // /data/app/com.xxx.yyy-2EnxsN3cPRtbapUHsDZEDw==/lib/arm

                // The order of the checks matters. A path containing "arm64" also contains "arm",
                // so arm64 must be tested before plain arm. For example, ".../lib/arm64" returns 3
                // and ".../lib/arm" returns 2, while "x86_64" also matches the first test and
                // returns 1.
                dir = dir.toLowerCase();
                if (dir.contains("x86")) {
                    return 1;
                } else if (dir.contains("arm64")) {
                    return 3;
                } else if (dir.contains("arm")) {
                    return 2;
                }

                Log.w(TAG, "GetCPUArchitecture, failed from nativeLibraryDir: " + nativeLibraryDir);
            }
        } catch (Throwable throwable) {
            String errorMsg = "GetCPUArchitecture, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        return 0;
    }

    /**
     * Logs only when Utile.isDebug() is true. Unlike most methods here, it sends nothing to
     * SDKReportClientBridge, and it returns false both for a missing file and for any exception.
     */
    private static boolean IsFileExists(String filePath) {

        try {
            File sourceFile = new File(filePath);
            if (!sourceFile.exists()) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "IsFileExists: FAILED, " + filePath);
                }
                return false;
            }

            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "IsFileExists: OK, " + filePath);
            }
            return true;
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "IsFileExists, Throwable: " + throwable.toString());
            }
        }

        return false;
    }

    /**
     * Tries up to 10 times and counts a file that is already absent as deleted. An attempt where
     * delete() returns false without throwing is retried silently, so only exceptions are
     * reported.
     */
    public static boolean DeleteFile(String filePath) {
        boolean deleted = false;
        int remainingCount = 10;

        // The post-decrement runs the body exactly 10 times, with remainingCount going 9 down to 0
        // inside it.
        while (remainingCount-- > 0) {
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    deleted = true;
                    break;
                }

                if (file.delete()) {
                    Log.d(TAG, "DeleteFile: " + filePath);
                    deleted = true;
                    break;
                }
            } catch (Throwable throwable) {
                String errorMsg = "DeleteFile, "
                        + "remainingCount: " + remainingCount
                        + ", filePath: " + filePath
                        + ", Throwable: " + throwable.toString();
                Log.e(TAG, errorMsg);
                SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
            }
        }

        return deleted;
    }

    public static boolean CopyFile(File sourceFile, File destFile) {
        boolean result = false;

        // Clears the old destination first, so a failed copy never leaves the previous file
        // looking valid. Each retry then reopens the destination with FileOutputStream, which
        // truncates it.
        DeleteFile(destFile.getAbsolutePath());

        int remainingCount = 10;
        while (remainingCount-- > 0) {
            FileInputStream sourceFileInputStream = null;
            OutputStream destOutputStream = null;

            try {
                sourceFileInputStream = new FileInputStream(sourceFile);
                destOutputStream = new FileOutputStream(destFile);
                byte[] buffer = new byte[16384];
                long size = 0;
                int length = 0;
                // Copies in 16 KB chunks and keeps a running byte total in size, which is compared
                // with the source channel size below.
                while ((length = sourceFileInputStream.read(buffer)) != -1) {
                    destOutputStream.write(buffer, 0, length);
                    size += length;
                }
                destOutputStream.flush();

                result = true;

                // A size mismatch sets result back to false and causes another attempt. If
                // querying the channel size throws, the copy still counts as successful, because
                // result was already set to true.
                try {
                    long fromSize = sourceFileInputStream.getChannel().size();
                    if (size != fromSize) {
                        String errorMsg = "CopyFile, "
                                + "remainingCount: " + remainingCount
                                + ", toSize: " + size + "(" + (destFile.getAbsolutePath()) + ")"
                                + ", not match fromSize: " + fromSize + "(" + (sourceFile.getAbsolutePath()) + ")";
                        Log.e(TAG, errorMsg);
                        SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
                        result = false;
                    } else {
                        Log.d(TAG, "CopyFile, remainingCount: " + remainingCount
                                + ", toSize: " + size
                                + ", fromSize: " + fromSize);
                    }
                } catch (Throwable throwable) {
                    Log.e(TAG, "CopyFile, available Throwable: " + throwable.toString());
                }
            } catch (Throwable throwable) {
                String errorMsg = "CopyFile, "
                        + "remainingCount: " + remainingCount
                        + ", FROM: " + sourceFile.getAbsolutePath()
                        + ", TO: " + destFile.getAbsolutePath()
                        + ", Throwable: " + throwable.toString();
                Log.e(TAG, errorMsg);
                SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
            }

            // Both streams are closed at the end of every attempt, whether it succeeded or not,
            // before the loop decides to retry. This stops handles from piling up across the 10
            // attempts.
            if (destOutputStream != null) {
                try {
                    destOutputStream.close();
                } catch (Throwable throwable) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "CopyFile, close Throwable: " + throwable.toString());
                    }
                }
            }

            if (sourceFileInputStream != null) {
                try {
                    sourceFileInputStream.close();
                } catch (Throwable throwable) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "CopyFile, close Throwable: " + throwable.toString());
                    }
                }
            }

            if (result) {
                break;
            }
        }

        return result;
    }

    /**
     * Tries up to three copy strategies in turn: the MD5-logging copy, then CopyFile, then
     * DirectoryUtil.CopyFile. copyType records which of the last two was reached for the timing
     * log, and stays 0 if the first copy succeeded.
     */
    public static boolean CopySdcardFile(String fromPath, String toPath) {
        m_iCopySoToApplibErrorCode = 3;

        boolean result = CopySdcardFileWithMD5(fromPath, toPath);
        if (!result) {
            int copyType = 0;
            try {
                final long startTimestamp = System.currentTimeMillis();

                copyType = 1;
                File fromFile = new File(fromPath);
                File toFile = new File(toPath);
                result = CopyFile(fromFile, toFile);

                if (!result) {
                    // Removes whatever CopyFile left behind before DirectoryUtil.CopyFile runs, so
                    // the toFile.exists() check below only sees output from this last strategy.
                    DeleteFile(toPath);

                    copyType = 2;
                    int count = 10;
                    while (count-- > 0) {
                        try {
                            DirectoryUtil.CopyFile(fromFile, toFile);
                            // This strategy checks only that the destination exists, not its size.
                            // Since any exception is caught, an attempt that leaves no file runs
                            // again, up to 10 times.
                            if (toFile.exists()) {
                                result = true;
                                break;
                            }
                        } catch (Throwable throwable) {
                            // Turns the remaining count into a 1-based attempt number. On the
                            // first pass count is already 9 after the decrement, so i is 10 - 9 =
                            // 1.
                            int i = 10 - count;
                            String errorMsg = "CopySdcardFile, i: " + i + ", DirectoryUtil.CopyFile, FROM: " + fromPath + ", TO: " + toPath + ", Throwable: " + throwable.toString();
                            Log.e(TAG, errorMsg);
                            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
                        }
                    }
                }

                final long endTimestamp = System.currentTimeMillis();
                final long elapsedTime = endTimestamp - startTimestamp;

                Log.d(TAG, "CopySdcardFile, copyType: " + copyType + ", elapsed time: " + elapsedTime + " milliseconds, FROM: " + fromPath + ", TO: " + toPath);
            } catch (Throwable throwable) {
                String errorMsg = "CopySdcardFile, copyType: " + copyType + ", FROM: " + fromPath + ", TO: " + toPath + ", Throwable: " + throwable.toString();
                Log.e(TAG, errorMsg);
                SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
            }
        }

        return result;
    }

    /**
     * Copies the file while computing its MD5 and checks that the copied size matches the source,
     * retrying up to 10 times.
     *
     * @param sourcePath
     * @param targetPath
     * @return
     */
    public static boolean CopySdcardFileWithMD5(String sourcePath, String targetPath) {
        // Success here depends only on the source and target lengths being equal. The MD5 is
        // computed only for the log and report lines.
        m_iCopySoToApplibErrorCode = 3;

        boolean result = false;

        int count = 10;
        while (count-- > 0) {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                String md5KeyName = Utile.MD5(targetPath) + "_lastCopyFileMD5";

                long startTimestamp = System.currentTimeMillis();

                // Deletes the target before opening it, so an earlier partial copy cannot survive
                // into this attempt.
                DeleteFile(targetPath);

                in = new FileInputStream(sourcePath);
                out = new FileOutputStream(targetPath);
                // Uses a 1 MB buffer. The digest is created lazily on the first read that returns
                // data, so for an empty source it stays null and hexMD5 remains an empty string.
                byte[] buffer = new byte[1024 * 1024];
                MessageDigest digest = null;
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    if (digest == null) {
                        digest = MessageDigest.getInstance("MD5");
                    }

                    try {
                        if (digest != null) {
                            digest.update(buffer, 0, len);
                        }
                    } catch (Throwable ey) {
                    }
                }

                // Flush and close errors are ignored on purpose here. The length comparison below
                // is what decides whether the attempt counts as successful.
                try {
                    out.flush();
                } catch (Throwable throwable) {
                }

                try {
                    out.close();
                } catch (Throwable throwable) {
                }

                try {
                    in.close();
                } catch (Throwable throwable) {
                }

                String hexMD5 = "";
                try {
                    if (digest != null) {
                        hexMD5 = Utile.toHexString(digest.digest()).toLowerCase();
                    }
                } catch (Throwable throwable) {
                }

                // Lengths are read from the file system after both streams are closed. For
                // example, a 4,194,304-byte source yields a true result only if the target also
                // reports 4,194,304 bytes.
                long sourceSize = 0, targetSize = 0;
                sourceSize = (new File(sourcePath)).length();
                targetSize = (new File(targetPath)).length();

                if (sourceSize == targetSize) {
                    result = true;
                } else {
                    result = false;
                }

                final long endTimestamp = System.currentTimeMillis();
                final long elapsedTimeInMilliseconds = endTimestamp - startTimestamp;

                int i = 10 - count;
                String logMsg = "CopySdcardFileWithMD5, i: " + i
                        + ", elapsed time: " + elapsedTimeInMilliseconds + " milliseconds"
                        + ", result: " + result
                        + ", md5: " + hexMD5
                        + ", toSize: " + targetSize + "(" + targetPath + ")"
                        + ", fromSize: " + sourceSize + "(" + sourcePath + ")";
                if (result) {
                    Log.d(TAG, logMsg);
                } else {
                    Log.e(TAG, logMsg);
                }

                // Every attempt, successful or not, is reported through SendLog. The elapsed copy
                // time and the source path go in the extra-info fields.
                SDKReportClientBridge.LogExtraInfo extraInfo = new SDKReportClientBridge.LogExtraInfo();
                extraInfo.mUnzipTotalTimeMS = elapsedTimeInMilliseconds;
                extraInfo.mUnzipErrorFile = sourcePath;
                SDKReportClientBridge.SendLog(TAG + ", CopySdcardFileWithMD5, i: " + i + ", result: " + result + ", md5: " + hexMD5 + ", toSize: " + targetSize + "(" + targetPath + ")" + ", fromSize: " + sourceSize, extraInfo);
            } catch (Throwable throwable) {
                int i = 10 - count;
                String errorMsg = "CopySdcardFileWithMD5, i: " + i + ", FROM: " + sourcePath + ", TO: " + targetPath + ", Throwable: " + throwable.toString();
                Log.e(TAG, errorMsg);
                SDKReportClientBridge.SendError(TAG + ", " + errorMsg);

                // The exception may have been thrown after the streams were already closed above.
                // A second close is harmless, and any error from it is ignored.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Throwable closeThrowable) {
                }

                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable closeThrowable) {
                }
            }

            if (result) {
                break;
            }
        }

        return result;
    }

    /**
     * Maps the ABI code to the folder used in both source paths. Code 0 (unknown) falls back to
     * "/armeabi-v7a/", the same folder as code 2.
     */
    public static String GetPrefixFolderNameByPlatform() {
        String prefixFolderName = "/armeabi-v7a/";
        int soArchType = GetCPUArchitecture();

        if (soArchType == 1) {
            prefixFolderName = "/x86/";
        } else if (soArchType == 2) {
            prefixFolderName = "/armeabi-v7a/";
        } else if (soArchType == 3) {
            prefixFolderName = "/arm64-v8a/";
        }

        return prefixFolderName;
    }

    /**
     * Builds a relative path that is read through FileUtile. For example, name "foo" with ABI code
     * 3 gives "comlibs/arm64-v8a/foo.bytes".
     */
    private static String GetAPKSOPath(String strSOName) {
        String apkSoPath = "";

        try {
            String strPrefixFolderName = GetPrefixFolderNameByPlatform();
            apkSoPath = "comlibs" + strPrefixFolderName + strSOName + ".bytes";
        } catch (Throwable throwable) {
            String errorMsg = "GetAPKSOPath, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        if (apkSoPath == null) {
            apkSoPath = "";
        }

        return apkSoPath;
    }

    public static String GetDynamicDownloadFolderPath(String strSOName) {
        String dynamicDownloadFolderPath = "";

        try {
            final String persistentSoPathFolder = DeviceEnvironment.GetPersistentAssetsDataPath();

            String strPrefixFolderName = GetPrefixFolderNameByPlatform();
            // The persistent path is joined directly to "comlibs" with no separator added. With
            // prefix P, name "foo" and ABI 1, the result is P + "comlibs/x86/foo.bytes".
            dynamicDownloadFolderPath = persistentSoPathFolder + "comlibs" + strPrefixFolderName + strSOName + ".bytes";
        } catch (Throwable throwable) {
            String errorMsg = "GetDynamicDownloadFolderPath, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        if (dynamicDownloadFolderPath == null) {
            dynamicDownloadFolderPath = "";
        }

        return dynamicDownloadFolderPath;
    }

    private static boolean HasSOInDynamicDownloadFolder(String strSOName) {
        try {
            String dynamicDownloadFolderPath = GetDynamicDownloadFolderPath(strSOName);
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "HasSOInDynamicDownloadFolder: " + dynamicDownloadFolderPath);
            }

            boolean exists = IsFileExists(dynamicDownloadFolderPath);
            if (!exists) {
                // A missing download-folder file is reported as an error even though the caller
                // then falls back to the APK copy. Error reports alone therefore do not mean the
                // load failed.
                String errorMsg = "HasSOInDynamicDownloadFolder, Can't find so: " + dynamicDownloadFolderPath;
                Log.w(TAG, errorMsg);
                SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
            }

            return exists;
        } catch (Throwable throwable) {
            String errorMsg = "HasSOInDynamicDownloadFolder, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        return false;
    }

    private static boolean CopyDynamicDownloadFolderSO2Applib(String strSOName) {
        try {
            m_iCopySoToApplibErrorCode = 2;

            final String srcSoPath = GetDynamicDownloadFolderPath(strSOName);
            final String destSoPath = GetApplibPath(strSOName);

            Log.d(TAG, "CopyDynamicDownloadFolderSO2Applib, FROM: " + srcSoPath + ", TO: " + destSoPath);

            return CopySdcardFile(srcSoPath, destSoPath);
        } catch (Throwable throwable) {
            String errorMsg = "CopyDynamicDownloadFolderSO2Applib, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        return false;
    }

    private static boolean HasSOInAPK(String strSOName) {
        final String apkSoPath = GetAPKSOPath(strSOName);

        boolean exists = FileUtile.IsFileExist(apkSoPath);
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "HasSOInAPK: " + exists + ", " + apkSoPath);
        }

        return exists;
    }

    /**
     * Reads the whole source into memory before writing it out. If ReadFile returns null, write
     * throws, the exception is caught, and the method returns false.
     */
    private static boolean CopyAPKSO2ApplibWithPath(String strSOName, String destSOPath) {
        FileOutputStream setSavePathFileStream = null;
        try {
            byte[] data = FileUtile.ReadFile(GetAPKSOPath(strSOName));
            setSavePathFileStream = new FileOutputStream(destSOPath);
            setSavePathFileStream.write(data);
            setSavePathFileStream.flush();
            setSavePathFileStream.close();

            return true;
        } catch (Throwable throwable) {
            String errorMsg = "CopyAPKSO2ApplibWithPath, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);

            try {
                if (setSavePathFileStream != null) {
                    setSavePathFileStream.close();
                }
            } catch (Throwable closeThrowable) {
            }
        }

        return false;
    }

    private static boolean CopyAPKSO2Applib(String strSOName) {
        try {
            return CopyAPKSO2ApplibWithPath(strSOName, GetApplibPath(strSOName));
        } catch (Throwable throwable) {
            String errorMsg = "CopyAPKSO2Applib, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        return false;
    }

    /**
     * Checks that the file exists first so that a missing copy produces a clear report.
     * System.load needs the absolute path that GetApplibPath builds.
     */
    private static boolean LoadSOInApplib(String strSOName) {
        try {
            String applibPath = GetApplibPath(strSOName);

            if (!IsFileExists(applibPath)) {
                String errorMsg = "LoadSOInApplib, Can't find so at path: " + applibPath;
                Log.e(TAG, errorMsg);
                SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
                return false;
            }

            Log.d(TAG, "LoadSOInApplib: " + applibPath);
            System.load(applibPath);

            return true;
        } catch (Throwable throwable) {
            String errorMsg = "LoadSOInApplib, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        return false;
    }

    /**
     * Lets GPM read the build id of the copied so, then deletes it from the applib directory.
     *
     * @param strSOName
     */
    public static void DeleteApplib(String strSOName) {
        try {
            String applibPath = GetApplibPath(strSOName);

            // The build id has to be read while the copied file still exists, before the delete
            // loop below removes it.
            ReadBuildid4GPM(strSOName, applibPath);

            int count = 10;
            while (count-- > 0) {
                try {
                    File file = new File(applibPath);
                    if (!file.exists()) {
                        break;
                    }

                    // Retries deletion up to 10 times and stops as soon as the file is gone or
                    // deleted. Success is also sent through SendError, so it shows up in the same
                    // report stream.
                    if (file.delete()) {
                        int i = 10 - count;
                        String msg = "cleanupIL2CPP, DeleteApplib, i: " + i + ", filePath: " + applibPath;
                        Log.d(TAG, msg);
                        SDKReportClientBridge.SendError(msg);
                        break;
                    }
                } catch (Throwable throwable) {
                    int i = 10 - count;
                    String errorMsg = "cleanupIL2CPP, DeleteApplib, i: " + i + ", Throwable: " + throwable.toString();
                    Log.e(TAG, errorMsg);
                    SDKReportClientBridge.SendError(errorMsg);
                }
            }

            // Runs after the delete attempts whether or not they succeeded.
            SetBuildid4GPM();
        } catch (Throwable throwable) {
            String errorMsg = "cleanupIL2CPP, DeleteApplib, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(errorMsg);
        }
    }

    /**
     * Calls a static two-String method on a class looked up by name. If the class or method is
     * missing, the exception is caught and the call does nothing, logging only in debug builds.
     * Empty arguments skip the lookup entirely.
     */
    public static void ReadBuildid4GPM(String strSOName, String filePath) {
        if (TextUtils.isEmpty(strSOName) || TextUtils.isEmpty(filePath)) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.weltara.sdk.gsdk.crash.GPM");
            Method method = clazz.getDeclaredMethod("ReadBuildid", String.class, String.class);
            method.invoke(null, strSOName, filePath);
        } catch (Exception exception) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "ReadBuildid4GPM, Exception: " + exception.toString());
            }
        }
    }

    /**
     * Like ReadBuildid4GPM, this calls a static no-argument method through reflection and ignores
     * a missing class.
     */
    public static void SetBuildid4GPM() {
        try {
            Class<?> clazz = Class.forName("com.weltara.sdk.gsdk.crash.GPM");
            Method method = clazz.getDeclaredMethod("SetBuildid");
            method.invoke(null);
        } catch (Exception exception) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "SetBuildid4GPM, Exception: " + exception.toString());
            }
        }
    }

    // Uses the app "libs" directory, falling back to "lib".
    public static String GetApplibDirectory() {
        try {
            // getDir with mode 0 returns the app-private directory for "libs". If neither "libs"
            // nor "lib" can be used, the method returns an empty string.
            String absolutePath = mCurrentActivity.getDir("libs", 0).getAbsolutePath();
            File file = new File(absolutePath);
            // Determine whether the folder has been created.
            if (file.exists()) {
                // *** libs folder already exist
                return absolutePath;
            }

            if (file.mkdir()) {
                // *** libs folder mkdir OK
                return absolutePath;
            }

            // libs folder mkdir Failed
            absolutePath = mCurrentActivity.getDir("lib", 0).getAbsolutePath();
            file = new File(absolutePath);
            if (file.exists()) {
                // *** lib folder already exist
                return absolutePath;
            }

            if (file.mkdir()) {
                // *** lib folder mkdir OK
                return absolutePath;
            }
        } catch (Throwable throwable) {
            String errorMsg = "GetApplibDirectory, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        return "";
    }

    public static String GetApplibPath(String strSOName) {
        // /data/data/xxx.yyy.zzz/app_libs/MobaGameCommonSO.so
        String savePathName = GetApplibDirectory() + "/" + strSOName + ".so";
        Log.d(TAG, "GetApplibPath: " + savePathName);
        return savePathName;
    }

    /**
     * Picks a source in a fixed order: the download folder is used if it has the file, otherwise
     * the APK copy. m_iCopySoToApplibErrorCode is set at each branch so callers can tell which
     * path was taken after a false return.
     */
    public static boolean CopySOToApplib(String strSOName, Activity act) {
        mCurrentActivity = act;

        m_iCopySoToApplibErrorCode = 0;

        try {
            if (HasSOInDynamicDownloadFolder(strSOName)) {
                m_iCopySoToApplibErrorCode = 1;
                if (Utile.isDebug()) {
                    Log.d(TAG, "CopySOToApplib, HasSOInDynamicDownloadFolder: " + strSOName);
                }
                return CopyDynamicDownloadFolderSO2Applib(strSOName);
            } else if (HasSOInAPK(strSOName)) {
                m_iCopySoToApplibErrorCode = 10;
                if (Utile.isDebug()) {
                    Log.d(TAG, "CopySOToApplib, HasSOInAPK: " + strSOName);
                }

                return CopyAPKSO2Applib(strSOName);
            } else {
                m_iCopySoToApplibErrorCode = 100;
            }
        } catch (Throwable throwable) {
            String errorMsg = "CopySOToApplib, Throwable:" + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        Log.e(TAG, "CopySOToApplib, Can't find so: " + strSOName);
        return false;
    }

    /**
     * Runs the same source selection as CopySOToApplib, then loads the copy and deletes it after a
     * successful load. Failures are only logged and reported, because the method returns nothing.
     */
    public static void LoadSO(String strSOName, Activity act) {
        mCurrentActivity = act;

        try {
            boolean enableLoad = false;

            if (HasSOInDynamicDownloadFolder(strSOName)) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "LoadSO, HasSOInDynamicDownloadFolder: " + strSOName);
                }

                enableLoad = CopyDynamicDownloadFolderSO2Applib(strSOName);
            } else if (HasSOInAPK(strSOName)) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "LoadSO, HasSOInAPK: " + strSOName);
                }

                enableLoad = CopyAPKSO2Applib(strSOName);
            }

            // The applib copy is kept if System.load fails, and is deleted only after a successful
            // load.
            if (enableLoad) {
                if (LoadSOInApplib(strSOName)) {
                    DeleteApplib(strSOName);
                }

                return;
            }
        } catch (Throwable throwable) {
            String errorMsg = "LoadSO, Throwable:" + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        Log.e(TAG, "LoadSO, Can't find so: " + strSOName);
    }

    // ------------------------------------------------------------------------------------------
    // Instance API (NativeLogin, MLSDKLogReportInit, NativeUtility by reflection), built on the
    // static pieces above. Libraries go to the same applib directory, so SetCurrentActivity must
    // have run first.

    public enum VerifyResult {
        /**
         * Reports which check in verifyDynamicLibrary stopped it: no successful copy task, no
         * applib file, or an MD5 that differs from the recorded source MD5.
         */
        kSucceeded,
        kNotCopied,
        kFileNotFound,
        kMD5Mismatch,
    }

    /**
     * All instance calls share this one object, so the two maps below are keyed only by library
     * name.
     */
    private static final DynamicSOLoader sInstance = new DynamicSOLoader();

    // The copy of each library, run or still running; its result says whether the applib copy exists.
    private final Map<String, FutureTask<Boolean>> mCopyTasks = new ConcurrentHashMap<>();
    // MD5 of the source each library was copied from, checked by verifyDynamicLibrary.
    private final Map<String, String> mSourceMD5 = new ConcurrentHashMap<>();

    public static DynamicSOLoader getInstance() {
        return sInstance;
    }

    /**
     * Copies comlibs/<abi>/<name>.bytes from the download folder, else from the APK, to the applib
     * directory. direct == true copies on this thread and returns the copy's result. Otherwise the
     * copy runs on a new thread and this returns true at once; verifyDynamicLibrary and
     * loadDynamicLibrary wait for that copy and fail if it failed.
     */
    public boolean copyOrMoveDynamicLibrary(final String strSOName, boolean directOrWithThread) {
        // The callable performs the full source selection and MD5 recording in copyDynamicLibrary.
        // The FutureTask lets later callers block on the result and read it.
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return copyDynamicLibrary(strSOName);
            }
        });
        // Storing the task before starting it lets verify or load find it right away. A second
        // call for the same name replaces the entry, though anyone already waiting on the old task
        // still receives its result.
        mCopyTasks.put(strSOName, task);

        if (directOrWithThread) {
            task.run();
            return waitForCopy(task, strSOName);
        }

        // The thread is named after the tag and the library. For name "foo" it is
        // "MobaGameSOLoader-copy-foo".
        new Thread(task, TAG + "-copy-" + strSOName).start();
        return true;
    }

    /**
     * Compares the applib copy's MD5 with the MD5 of the source it was copied from.
     */
    public VerifyResult verifyDynamicLibrary(String strSOName) {
        FutureTask<Boolean> task = mCopyTasks.get(strSOName);
        // If the copy is still running on its thread, this call blocks until it finishes. The task
        // stays in the map, so verify can be called more than once.
        if (task == null || !waitForCopy(task, strSOName)) {
            Log.e(TAG, "verifyDynamicLibrary, not copied: " + strSOName);
            return VerifyResult.kNotCopied;
        }

        String applibPath = GetApplibPath(strSOName);
        if (!IsFileExists(applibPath)) {
            String errorMsg = "verifyDynamicLibrary, Can't find so at path: " + applibPath;
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
            return VerifyResult.kFileNotFound;
        }

        String sourceMD5 = mSourceMD5.get(strSOName);
        String applibMD5 = Utile.FileMD5(applibPath, null);
        // A missing source MD5 also counts as a mismatch, because equalsIgnoreCase(null) returns
        // false. Comparing without regard to case tolerates different hex casing between the two
        // digests.
        if (TextUtils.isEmpty(applibMD5) || !applibMD5.equalsIgnoreCase(sourceMD5)) {
            String errorMsg = "verifyDynamicLibrary, md5: " + applibMD5 + "(" + applibPath + ")"
                    + ", not match source md5: " + sourceMD5;
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
            return VerifyResult.kMD5Mismatch;
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "verifyDynamicLibrary, OK, " + strSOName + ", md5: " + applibMD5);
        }
        return VerifyResult.kSucceeded;
    }

    /**
     * Loads the applib copy with System.load, copying it first when copyOrMoveDynamicLibrary was
     * not called for it, then deletes the copy as LoadSO does.
     */
    public boolean loadDynamicLibrary(String strSOName) {
        // Removing both entries means a later verifyDynamicLibrary for this name returns
        // kNotCopied. A later load copies the file again rather than reusing an old result.
        FutureTask<Boolean> task = mCopyTasks.remove(strSOName);
        // Without an earlier copyOrMoveDynamicLibrary call, the copy runs synchronously here and
        // is never stored in the task map.
        boolean copied = (task != null) ? waitForCopy(task, strSOName) : copyDynamicLibrary(strSOName);
        mSourceMD5.remove(strSOName);
        if (!copied) {
            Log.e(TAG, "loadDynamicLibrary, not copied: " + strSOName);
            return false;
        }

        if (!LoadSOInApplib(strSOName)) {
            return false;
        }

        DeleteApplib(strSOName);
        return true;
    }

    /**
     * The callable catches its own failures, so the catch here mostly handles interruption or
     * cancellation while waiting. Either case is treated as not copied.
     */
    private static boolean waitForCopy(FutureTask<Boolean> task, String strSOName) {
        try {
            return task.get();
        } catch (Throwable throwable) {
            String errorMsg = "waitForCopy, " + strSOName + ", Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }
        return false;
    }

    private boolean copyDynamicLibrary(String strSOName) {
        m_iCopySoToApplibErrorCode = 0;

        try {
            String sourceMD5;
            boolean copied;
            // The source MD5 is taken before copying, so verifyDynamicLibrary compares the copy
            // against the original bytes rather than against itself.
            if (HasSOInDynamicDownloadFolder(strSOName)) {
                m_iCopySoToApplibErrorCode = 1;
                sourceMD5 = Utile.FileMD5(GetDynamicDownloadFolderPath(strSOName), null);
                copied = CopyDynamicDownloadFolderSO2Applib(strSOName);
            } else if (HasSOInAPK(strSOName)) {
                m_iCopySoToApplibErrorCode = 10;
                byte[] data = FileUtile.ReadFile(GetAPKSOPath(strSOName));
                // Reads the APK file once here for hashing, and CopyAPKSO2Applib reads it again. A
                // null read gives an empty MD5, but the copy then fails too, so nothing is stored.
                sourceMD5 = (data == null) ? "" : Utile.toHexString(MessageDigest.getInstance("MD5").digest(data));
                copied = CopyAPKSO2Applib(strSOName);
            } else {
                m_iCopySoToApplibErrorCode = 100;
                Log.e(TAG, "copyDynamicLibrary, Can't find so: " + strSOName);
                return false;
            }

            // The MD5 is recorded only for a successful copy, so a failed copy leaves no entry for
            // verifyDynamicLibrary.
            if (copied) {
                mSourceMD5.put(strSOName, sourceMD5);
            }
            Log.d(TAG, "copyDynamicLibrary, " + strSOName + ", copied: " + copied + ", md5: " + sourceMD5);
            return copied;
        } catch (Throwable throwable) {
            String errorMsg = "copyDynamicLibrary, Throwable: " + throwable.toString();
            Log.e(TAG, errorMsg);
            SDKReportClientBridge.SendError(TAG + ", " + errorMsg);
        }

        return false;
    }

    /**
     * GetCPUArchitecture maps these values to codes: unknown is 0, x86 is 1, armv7 is 2 and arm64
     * is 3.
     */
    private enum CPUArchitecture {
        ARCH_UNKNOWN,
        ARCH_X86,
        ARCH_ARMV7,
        ARCH_ARMV64,
    }
}
