package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import cn.uc.librendr.lib.screencap.MagicScreenCapturer;

import com.weltara.sdk.gsdk.crash.GPM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Device and game-process helpers that the Unity side and the launcher call.
 */
public class AndroidUtile {
    private static final String TAG = "AndroidUtile";
    /** The screen recorder in use; MyRecordScreenListener drops it when a recording ends. */
    public static MagicScreenCapturer screenCapturer;

    public static void ExitGame(Activity activity) {
        AndroidUtileImpl.ExitGame(activity);
    }

    /** Starts the GPM crash monitor. */
    public static void initGPM(Application app, String unityActivity, boolean gameProcess) {
        GPM.InitJava(app, unityActivity, gameProcess);
    }

    /** Free space of the external storage, in MB. */
    public static long GetFreeDiskSpace() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() / (1024 * 1024);
        } catch (Throwable e) {
            return 0;
        }
    }

    /** The highest maximum frequency of any CPU core, in kHz, or 0 when unknown. */
    public static int GetMaxCpusFreq() {
        int max = 0;
        File[] cpus = new File("/sys/devices/system/cpu").listFiles();
        if (cpus == null) {
            return 0;
        }
        for (File cpu : cpus) {
            if (!cpu.getName().matches("cpu\\d+")) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(cpu, "cpufreq/cpuinfo_max_freq")))) {
                max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
            } catch (Throwable e) {
                // this core tells nothing
            }
        }
        return max;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Activity activity) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** Total memory, in MB. */
    public static long GetTotalMemory(Activity activity) {
        return memoryInfo(activity).totalMem / (1024 * 1024);
    }

    /** Available memory, in MB. */
    public static long GetFreeMemory(Activity activity) {
        return memoryInfo(activity).availMem / (1024 * 1024);
    }

    /** The country of the device's locale, e.g. "US". */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** The language of the device's locale, e.g. "en". */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The Android release, e.g. "13". */
    public static String getAndroidVersion() {
        return Utile.GetOSVersion();
    }

    /** True on an x86 system: phones are Arm, so an x86 Android is an emulator or PC player. */
    public static boolean IsEmulatorX86() {
        return CPUChecker.IsX86();
    }

    /**
     * The asset tier the game side chose for this device (Unity PlayerPrefs "AssetsTier"), -1 when
     * none is set.
     */
    public static int GetAssetsTier(Activity activity) {
        return UnityPlayerPrefs.getInt(activity, "AssetsTier", -1);
    }

    /**
     * The asset region group the game side chose (Unity PlayerPrefs "AssetsRegionGroup"), "" when
     * none is set.
     */
    public static String GetAssetsRegionGroup(Activity activity) {
        return UnityPlayerPrefs.getString(activity, "AssetsRegionGroup", "");
    }

    private static long sLastCpuTotal = 0;
    private static long sLastCpuIdle = 0;
    private static long sLastProcessTime = 0;

    /**
     * CPU use since the previous call, in percent: [whole device, this process], from /proc/stat
     * and /proc/self/stat (the first call measures from boot). null when they cannot be read.
     */
    public static synchronized float[] getCpuRate() {
        try {
            String[] cpu;
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
                cpu = reader.readLine().trim().split("\\s+");
            }
            long total = 0;
            for (int i = 1; i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
            long idle = Long.parseLong(cpu[4]) + (cpu.length > 5 ? Long.parseLong(cpu[5]) : 0);
            String stat;
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
                stat = reader.readLine();
            }
            // fields after the ")" that closes the process name: state is the first, utime the
            // 12th, stime the 13th
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            long process = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);

            long dTotal = total - sLastCpuTotal;
            long dIdle = idle - sLastCpuIdle;
            long dProcess = process - sLastProcessTime;
            sLastCpuTotal = total;
            sLastCpuIdle = idle;
            sLastProcessTime = process;
            if (dTotal <= 0) {
                return new float[]{0f, 0f};
            }
            return new float[]{100f * (dTotal - dIdle) / dTotal, 100f * dProcess / dTotal};
        } catch (Throwable e) {
            Log.e(TAG, "getCpuRate, Throwable: " + e);
            return null;
        }
    }
}
