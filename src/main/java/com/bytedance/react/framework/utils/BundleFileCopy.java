/*
 * Copies a bundle folder tree to a target folder on one background thread, holding copy jobs in a
 * queue while a bundle is flagged as running and releasing them in order once the flag is cleared.
 * A failed copy is retried once in the same process five seconds later through the main looper. If
 * that retry also fails, the job's four parameters are appended to a SharedPreferences string so
 * retryOnLaunch can replay it on a later start. Sources replayed on launch are remembered, so a
 * further failure of those is not stored again.
 */
package com.bytedance.react.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.core.BRNManager;

import g.ugg.internal.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BundleFileCopy {
    private static final String TAG = "BundleFileCopy";
    /**
     * While true, submitTask parks new copy jobs in pendingTasks instead of handing them to the
     * executor.
     */
    private static boolean bundleRunning;
    private static List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * A single worker thread, so released copy jobs run one at a time in submission order.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Sources that already had their in-process retry; a second failure of one of these goes to
     * the next-launch path instead.
     */
    private static List<String> retriedSrc = new ArrayList<>();
    /**
     * Sources replayed by retryOnLaunch; a failure for one of these schedules nothing further.
     */
    private static List<String> retriedOnLaunch = new ArrayList<>();
    private static final String SP_KEY = "need_retried";
    private static final String SP_NAME = "gsdk_gecko_bundle_file_copy";

    public interface CopyCallback {
        void onComplete();
    }

    public static void retryOnLaunch(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String retryString = sp.getString(SP_KEY, "");
            if (TextUtils.isEmpty(retryString)) {
                return;
            }
            // The stored list is cleared before replaying, and each replayed source is added to
            // retriedOnLaunch, so every stored entry is replayed at most once.
            sp.edit().clear().apply();
            String[] retries = TextUtils.split(retryString, ";");
            for (String retry : retries) {
                Log.d(TAG, "retry on launch: " + retry);
                // Fields are split on ':' in the order scheduleRetryNextLaunch joined them; an
                // entry with fewer than four parts throws, and the outer catch then ends the
                // remaining replays.
                String[] paramStrings = TextUtils.split(retry, ":");
                String src = paramStrings[0];
                retriedOnLaunch.add(src);
                copy(src, paramStrings[1], paramStrings[2], paramStrings[3], new CopyCallback() {
                    @Override
                    public void onComplete() {

                    }
                });
            }
        } catch (Throwable e) {
            Log.d(TAG, "retry fail");
            e.printStackTrace();
        }
    }

    /**
     * Appends one entry to the stored list, separated by ';' from earlier ones, for example
     * "a:b:c:d;e:f:g:h"; commit writes synchronously, which is acceptable because this runs on the
     * copy thread.
     */
    private static void scheduleRetryNextLaunch(String src, String dest, String group, String packageName) {
        try {
            SharedPreferences sp = BRNManager.newInstance().getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String oldString = sp.getString(SP_KEY, "");
            SharedPreferences.Editor editor = sp.edit();
            String item = TextUtils.join(":", new String[]{src, dest, group, packageName});
            if (!oldString.isEmpty()) {
                oldString += ";";
            }
            oldString += item;
            editor.putString(SP_KEY, oldString);
            editor.commit();
        } catch (Throwable e) {
            Log.d(TAG, "schedule fail.");
            e.printStackTrace();
        }
    }

    public static void copy(final String sourceFolder, final String targetFolder,
                            final String group, final String packageName,
                            final CopyCallback callback) {
        Log.d(TAG, "copy sourceFolder = " + sourceFolder);
        Log.d(TAG, "copy targetFolder = " + targetFolder);

        // A missing source returns without submitting a job, so the callback is not invoked in
        // that case.
        if (!new File(sourceFolder).exists()) {
            return;
        }

        submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "copy " + group + " " + packageName + " start in thread " + Thread.currentThread().getName() + ", start time " + System.currentTimeMillis());

                boolean ret = copyFolder(sourceFolder, targetFolder, group + "/" + packageName);

                // First failure of a source triggers the delayed in-process retry; a second
                // failure persists it for the next launch unless it already came from
                // retryOnLaunch.
                if (!ret) {
                    if (!retriedSrc.contains(sourceFolder)) {
                        Log.d(TAG, "retry at same process.");
                        scheduleRetryLater(sourceFolder, targetFolder, group, packageName, callback);
                        retriedSrc.add(sourceFolder);
                    } else if (!retriedOnLaunch.contains(sourceFolder)) {
                        scheduleRetryNextLaunch(sourceFolder, targetFolder, group, packageName);
                    }
                }

                // The callback fires after every attempt, including failed ones, so a source that
                // is retried in process can fire it twice.
                if (callback != null) {
                    callback.onComplete();
                }
                Log.d(TAG, "copy " + group + " " + packageName +" end in thread " + Thread.currentThread().getName() + " end time " + System.currentTimeMillis() + ", ret: " + ret);
            }
        });

    }

    private static void submitTask(Runnable runnable) {
        if (!bundleRunning) {
            Log.d(TAG, "no bundle running, copy directly");
            runTask(runnable);
        } else {
            Log.d(TAG, "bundle running, pending");
            pendingTasks.add(runnable);
        }
    }

    private static void runTask(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void setBundleRunning(boolean state) {
        Log.d(TAG, "change bundle running: " + state);
        bundleRunning = state;
        // Drains parked jobs in FIFO order; the loop re-reads the flag on each pass before taking
        // the next job.
        while (!bundleRunning && !pendingTasks.isEmpty()) {
            runTask(pendingTasks.remove(0));
        }
    }

    private static void scheduleRetryLater(final String src, final String dest, final String group,
                                           final String packageName, final CopyCallback callback) {
        // Runs on the main looper after 5000 ms; copy re-enters submitTask, so the retry is parked
        // again if a bundle is running by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                copy(src, dest, group, packageName, callback);
            }
        }, 5000);
    }

    /**
     * Recursively copies each file and subfolder of oldPath into newPath and returns true only
     * when every entry was copied; on any exception the target folder is deleted and false is
     * returned.
     */
    public static boolean copyFolder(String oldPath, String newPath, String name) {
        boolean success = false;
        try {
            (new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
            boolean allCopied = true;
            File sourceDir = new File(oldPath);
            // list() gives null when oldPath is not a readable directory, and the resulting
            // exception is handled by the catch below.
            String[] file = sourceDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    try {
                        FileOutputStream output = new FileOutputStream(newPath + "/" +
                                (temp.getName()));
                        try {
                            byte[] b = new byte[1024 * 64];
                            int len;
                            while ((len = input.read(b)) != -1) {
                                output.write(b, 0, len);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                } else if (temp.isDirectory()) {// 如果是子文件夹
                    allCopied = copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i], name);
                    if (!allCopied) {
                        // Stops at the first failed subfolder; that nested call has already
                        // deleted its own partial target.
                        return false;
                    }
                }
            }
            success = allCopied;
        } catch (Exception e) {
            Log.d(TAG, "copy file fail: " + e.getMessage() + ", src: " + oldPath + ", dest: " + newPath);
            e.printStackTrace();
            try {
                // Removes the partially written target so no half-copied tree is left behind for a
                // retry to build on.
                FileHelper.delete(new File(newPath));
            } catch (Exception ex) {
            }
        }

        return success;

    }
}
