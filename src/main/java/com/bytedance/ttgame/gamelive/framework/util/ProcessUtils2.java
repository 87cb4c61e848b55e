/*
 * Finds the name of the running process and checks that code runs in the expected one.
 * getProcessName asks ActivityManager for the entry whose pid matches, falls back to the first
 * argument in /proc/<pid>/cmdline, and caches the first non-empty answer in a static field.
 * isMainProcess and checkProcess compare that name with the package name (or a set override) or
 * with a required suffix. The override and the check switch are process-wide statics, so set them
 * before the first check that depends on them.
 */
package com.bytedance.ttgame.gamelive.framework.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class ProcessUtils2 {
    private static final String TAG = "ProcessUtils";
    /**
     * Holds the last name found. It stays until the process ends. A null or empty value is not
     * reused, so a failed lookup is retried on the next call.
     */
    private static String cachedProcessName;
    /**
     * When non-empty, replaces the package name as the name the main process must have.
     */
    private static String customProcessName;
    /**
     * When false, checkProcess returns at once and throws nothing.
     */
    private static boolean processCheckEnabled = true;

    public ProcessUtils2() {
    }

    /**
     * Returns false for a null context, and also when no process name could be found, because a
     * non-null name never equals null.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        } else {
            String currentProcessName = TextUtils.isEmpty(customProcessName) ? context.getPackageName() : customProcessName;
            String processName = getProcessName(context);

            return currentProcessName.equals(processName);
        }
    }

    public static void setProcessCheckEnabled(boolean enable) {
        processCheckEnabled = enable;
    }

    public static void setCustomProcessName(String processName) {
        customProcessName = processName;
    }

    /**
     * Any exception in the ActivityManager path, such as a null context or a null process list, is
     * printed and the /proc fallback runs instead.
     */
    public static String getProcessName(Context context) {
        String processName = cachedProcessName;
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        try {
            int pid = Process.myPid();
            // "activity" is the string value of Context.ACTIVITY_SERVICE.
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
            Iterator iterator = runningAppProcesses.iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo)iterator.next();
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    cachedProcessName = processName;
                    return processName;
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        processName = getProcessNameFromProc();
        cachedProcessName = processName;
        return processName;
    }

    /**
     * An empty or null suffix demands the main process. Otherwise the name only has to end with
     * the suffix: with ":push", the name "app:push" passes and "app" throws.
     */
    public static void checkProcess(Context context, String processSuffix) {
        if (processCheckEnabled) {
            String processName = getProcessName(context);
            if (processSuffix != null && !"".equals(processSuffix)) {
                if (!processName.endsWith(processSuffix)) {
                    throw new IllegalStateException("Process not match, expect in " + processSuffix + " process, current in " + processName);
                }
            } else if (!isMainProcess(context)) {
                throw new IllegalStateException("Process not match, expect in main process, current in " + processName);
            }
        }
    }

    /**
     * Returns null if the file can't be opened or read.
     */
    private static String getProcessNameFromProc() {
        int pid = Process.myPid();
        String pathName = "/proc/" + pid + "/cmdline";

        try {
            // ISO-8859-1 maps each byte to exactly one char, so the loop below copies bytes one
            // for one.
            BufferedReader bif = new BufferedReader(new InputStreamReader(new FileInputStream(pathName), "iso-8859-1"));

            String result;
            readCmdline: {
                try {
                    StringBuilder processName = new StringBuilder();

                    int c;
                    // cmdline separates arguments with NUL bytes, so stopping at the first 0 (or
                    // -1 at end of file) keeps only the first argument, which is the process name.
                    while((c = bif.read()) > 0) {
                        processName.append((char)c);
                    }

                    result = processName.toString();
                    break readCmdline;
                } catch (Throwable readError) {
                    try {
                        bif.close();
                    } catch (Throwable closeError) {
                        ThrowableBackport.addSuppressed(readError, closeError);
                    }

                    throw readError;
                }
            }

            bif.close();
            return result;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Ends this process through the platform call, so code after the call is not expected to run.
     */
    public static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
    }
}
