/*
 * Finds the current process's name and caches it in a static field. It first matches this
 * process's pid against ActivityManager's running app processes. If that gives no answer, it reads
 * the process's /proc cmdline file. A separate helper kills the current process by its own pid.
 */
package com.bytedance.ttgame.module.webview.api.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtils {
    private static final String TAG = "ProcessUtils";
    /**
     * Shared by every call. Once it holds a non-empty name, no lookup runs again. If both lookups
     * fail it stays null, so the next call retries both.
     */
    private static String sCurProcessName = null;

    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(sCurProcessName)) {
            return sCurProcessName;
        }

        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
                    .getRunningAppProcesses();
            // getRunningAppProcesses can return null. The resulting NullPointerException is caught
            // below, and the /proc fallback runs instead.
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.pid == pid) {
                    Log.d(TAG, "processName" + processInfo.processName);
                    sCurProcessName = processInfo.processName;
                    return sCurProcessName;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached when no entry has this pid or the query threw.
        sCurProcessName = getCurProcessNameFromProc();
        return sCurProcessName;
    }

    private static String getCurProcessNameFromProc() {
        try {
            int pid = android.os.Process.myPid();
            // ISO-8859-1 maps each byte to exactly one char, so the byte-by-byte read below can't
            // be split by a multi-byte decoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"),
                    "iso-8859-1"));
            try {
                int c = 0;
                StringBuilder processName = new StringBuilder();
                // Stops at the first NUL byte (read returns 0) or at end of file (-1). Only the
                // first NUL-separated argument, the process name, is kept: "app:web\0extra" yields
                // "app:web".
                while ((c = reader.read()) > 0) {
                    processName.append((char) c);
                }
                return processName.toString();
            } finally {
                reader.close();
            }
        } catch (Throwable e) {
        }
        // Any open or read failure is swallowed and ends here with null.
        return null;
    }

    public static void killCurrentProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
