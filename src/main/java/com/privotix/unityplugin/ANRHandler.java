/*
 * Watches for ANR broadcasts and turns each one into a text report kept in the app's cache. One
 * shared instance is set up by install, which records the calling process, thread and context and
 * registers a receiver; the receiver logs the intent and, unless FabricManager.useGPM() returns
 * true, passes it to handleANR. handleANR starts a low-priority thread that builds the report with
 * saveANR and writes it to ML-ANR.temp. After ten seconds it copies that file to a _Last file,
 * deletes ML-ANR.temp from the ML-Logcats cache directory and notifies the HandleCallback.
 * uninstall and getANRInfo both use the context that install stored.
 */
package com.privotix.unityplugin;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ANRHandler {
    private static final String ACTION_ANR = "android.intent.action.ANR";
    private static final String TAG = "ANRHandler";
    /**
     * Created lazily by getInstance; every caller shares this instance and so the same install
     * state, debug flag and callback.
     */
    private static ANRHandler mInstance = null;
    /**
     * Gates the verbose Log output in setDebug, install, uninstall, handleANR and saveANR; the
     * error log in the receiver callback is written regardless.
     */
    private boolean mDebug = false;
    private HandleCallback mHandleCallback = null;
    /**
     * True between a successful install and the next uninstall. handleANR does nothing when it is
     * false, and the save thread checks it again before calling back, so an uninstall during the
     * ten second wait suppresses onNotify.
     */
    private boolean mIsInstalled = false;
    /**
     * mPid, mThread and mContext are set only by install and are not cleared by uninstall, so they
     * keep the last install's values until the next install overwrites them.
     */
    private int mPid = 0;
    private Thread mThread = null;
    private Context mContext = null;
    private MyANRReceiver mMyANRReceiver = null;
    /**
     * Called on the background save thread once the report work ends, whether or not saving
     * succeeded.
     */
    public interface HandleCallback {
        void onNotify();
    }

    private ANRHandler() {
    }

    /**
     * Double-checked creation: the outer test avoids locking once the instance exists, and the
     * inner test under the lock stops two racing threads from each creating one.
     */
    public static ANRHandler getInstance() {
        if(mInstance == null) {
            synchronized(ANRHandler.class) {
                if(mInstance == null) {
                    mInstance = new ANRHandler();
                }
            }
        }
        return mInstance;
    }

    /**
     * Logs the caller's pid and thread only when debug is being turned on, before the flag
     * changes, so turning it off is silent.
     */
    public void setDebug(boolean z) {
        if(z) {
            StringBuilder message = new StringBuilder();
            message.append("setDebug: true, pid: ");
            message.append(Process.myPid());
            message.append(", thread: ");
            message.append(Thread.currentThread().toString());
            message.append(", tid: ");
            message.append(Thread.currentThread().getId());
            Log.d("ANRHandler", message.toString());
        }
        this.mDebug = z;
    }

    /**
     * The save thread reads this field only when it finishes, so a callback set after install, or
     * replaced during a save, is still the one called.
     */
    public void setCallback(HandleCallback callback) {
        this.mHandleCallback = callback;
    }

    /**
     * A second call while installed only logs a warning in debug mode and keeps the first context
     * and receiver.
     */
    public void install(Context context) {
        if(this.mIsInstalled) {
            if(this.mDebug) {
                StringBuilder message = new StringBuilder();
                message.append("install, pid: ");
                message.append(this.mPid);
                message.append(", thread: ");
                message.append(this.mThread.toString());
                message.append(", tid: ");
                message.append(this.mThread.getId());
                message.append(", context: ");
                message.append(this.mContext);
                message.append(", is installed");
                Log.w("ANRHandler", message.toString());
            }
            return;
        }
        this.mPid = Process.myPid();
        this.mThread = Thread.currentThread();
        this.mContext = context;
        MyANRReceiver receiver = new MyANRReceiver();
        this.mMyANRReceiver = receiver;
        // Runs inside the receiver's onReceive; the log step is wrapped so a failure while
        // building the message cannot stop the handling below.
        receiver.setCallback(new MyANRReceiver.ReceiveCallback() {
            @Override
            public void onNotify(Context context, Intent intent) {
                try {
                    StringBuilder message = new StringBuilder();
                    message.append("Error, pid: ");
                    message.append(ANRHandler.this.mPid);
                    message.append(", thread: ");
                    message.append(ANRHandler.this.mThread.toString());
                    message.append(", tid: ");
                    message.append(ANRHandler.this.mThread.getId());
                    message.append(", context: ");
                    message.append(ANRHandler.this.mContext);
                    message.append(", catch ANR: ");
                    message.append(intent.toString());
                    Log.e("ANRHandler", message.toString());
                }
                catch(Throwable unused_ex) {
                }
                // Report saving is skipped entirely when FabricManager.useGPM() returns true; the
                // error log above is still written.
                if(!FabricManager.useGPM()) {
                    ANRHandler.this.handleANR(context, intent);
                }
            }
        });
        // The receiver is registered on the stored context, which uninstall also uses to
        // unregister it. mIsInstalled is set only after registration returns, so if
        // registerReceiver throws, the handler stays uninstalled.
        this.mContext.registerReceiver(this.mMyANRReceiver, new IntentFilter("android.intent.action.ANR"));
        this.mIsInstalled = true;
        if(this.mDebug) {
            StringBuilder message = new StringBuilder();
            message.append("install, pid: ");
            message.append(this.mPid);
            message.append(", thread: ");
            message.append(this.mThread.toString());
            message.append(", tid: ");
            message.append(this.mThread.getId());
            message.append(", context: ");
            message.append(this.mContext);
            Log.d("ANRHandler", message.toString());
        }
    }

    /**
     * When not installed it only logs a warning, built from the current process and thread rather
     * than the stored fields.
     */
    public void uninstall() {
        if(!this.mIsInstalled) {
            if(this.mDebug) {
                StringBuilder message = new StringBuilder();
                message.append("uninstall, pid: ");
                message.append(Process.myPid());
                message.append(", thread: ");
                message.append(Thread.currentThread().toString());
                message.append(", tid: ");
                message.append(Thread.currentThread().getId());
                message.append(", not installed");
                Log.w("ANRHandler", message.toString());
            }
            return;
        }
        // Dropping the reference after unregistering stops the same receiver from being
        // unregistered twice.
        if(this.mMyANRReceiver != null) {
            this.mContext.unregisterReceiver(this.mMyANRReceiver);
            this.mMyANRReceiver = null;
        }
        this.mIsInstalled = false;
        if(this.mDebug) {
            StringBuilder message = new StringBuilder();
            message.append("uninstall, pid: ");
            message.append(this.mPid);
            message.append(", thread: ");
            message.append(this.mThread.toString());
            message.append(", tid: ");
            message.append(this.mThread.getId());
            message.append(", context: ");
            message.append(this.mContext);
            Log.d("ANRHandler", message.toString());
        }
    }

    /**
     * Returns the text Utile.readFromCacheFile gives for ML-ANR.temp, with z passed through
     * unchanged, or an empty string when that read gives null, so callers never receive null.
     */
    public String getANRInfo(boolean z) {
        String s = Utile.readFromCacheFile(this.mContext, "ML-ANR.temp", z);
        if(s == null) {
            s = "";
        }
        if(Utile.isDebug()) {
            StringBuilder message = new StringBuilder();
            message.append("getANRInfo, is installed: ");
            message.append(this.mIsInstalled);
            message.append("\n");
            message.append(s);
            Utile.LogDebug("ANRHandler", message.toString());
        }
        return s;
    }

    /**
     * Does nothing unless installed. The report is built on a new thread so the receiver's
     * onReceive returns at once; if the thread cannot be created or started, the error is only
     * logged in debug mode.
     */
    private void handleANR(final Context context, final Intent intent) {
        if(this.mIsInstalled) {
            try {
                final Thread saveThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 10 is Android's background thread priority, so building the report
                            // yields to busier threads.
                            Process.setThreadPriority(10);
                        }
                        catch(Throwable priorityThrowable) {
                            if(ANRHandler.this.mDebug) {
                                StringBuilder message = new StringBuilder();
                                message.append("handleANR, setThreadPriority Throwable: ");
                                message.append(priorityThrowable.toString());
                                Log.w("ANRHandler", message.toString());
                            }
                        }
                        try {
                            ANRHandler.this.saveANR(context, intent);
                            // If the process is still alive after the wait, keep the report as the last ANR
                            try {
                                // The debug log prints 10000.0 / 1000.0, i.e. "10.0 seconds". An
                                // interrupt during the sleep goes to the catch below, which skips
                                // the copy.
                                Thread.sleep(10000L);
                                if(ANRHandler.this.mDebug) {
                                    StringBuilder message = new StringBuilder();
                                    message.append("handleANR, Thread is still running after Thread.sleep: ");
                                    message.append(10000.0 / 1000.0);
                                    message.append(" seconds");
                                    Log.d("ANRHandler", message.toString());
                                }
                                // The report is read back from the file because saveANR does not
                                // return it; a null or empty read means nothing is copied or
                                // deleted.
                                String anrInfo = Utile.readFromCacheFile(ANRHandler.this.mContext, "ML-ANR.temp", false);
                                if(anrInfo != null && !anrInfo.isEmpty()) {
                                    StringBuilder content = new StringBuilder();
                                    content.append("handleANR, Thread is still running after Thread.sleep: ");
                                    content.append(10000.0 / 1000.0);
                                    content.append(" seconds\n");
                                    content.append(anrInfo);
                                    // Example: "ML-ANR.temp" becomes "ML-ANR_Last.temp". In debug
                                    // mode ".temp" is replaced again by the current time plus
                                    // ".temp", giving "ML-ANR_Last<yyyy-MM-dd HH:mm:ss>.temp", so
                                    // each debug ANR gets its own file while non-debug runs
                                    // overwrite one file.
                                    String fileName = "ML-ANR.temp".replace(".temp", "_Last.temp");
                                    if(ANRHandler.this.mDebug) {
                                        StringBuilder suffix = new StringBuilder();
                                        suffix.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                        suffix.append(".temp");
                                        fileName = fileName.replace(".temp", suffix.toString());
                                    }
                                    // The copy comes before the delete, so if saveToCacheFile
                                    // throws, the delete is skipped and ML-ANR.temp stays in
                                    // place.
                                    Utile.saveToCacheFile(ANRHandler.this.mContext, content.toString(), fileName);
                                    Utile.DeleteFile(new File(Utile.GetCacheDir(ANRHandler.this.mContext, "ML-Logcats"), "ML-ANR.temp"));
                                }
                            }
                            catch(Throwable sleepThrowable) {
                                if(ANRHandler.this.mDebug) {
                                    StringBuilder message = new StringBuilder();
                                    message.append("handleANR, Thread.sleep Throwable: ");
                                    message.append(sleepThrowable.toString());
                                    Log.e("ANRHandler", message.toString());
                                }
                            }
                        }
                        catch(Throwable saveThrowable) {
                            if(ANRHandler.this.mDebug) {
                                StringBuilder message = new StringBuilder();
                                message.append("handleANR, saveANR Throwable: ");
                                message.append(saveThrowable.toString());
                                Log.e("ANRHandler", message.toString());
                            }
                        }
                        // mIsInstalled is checked again here because uninstall may have run during
                        // the save or the wait; the callback still fires when saving or the wait
                        // failed.
                        if(ANRHandler.this.mIsInstalled && ANRHandler.this.mHandleCallback != null) {
                            ANRHandler.this.mHandleCallback.onNotify();
                        }
                    }
                }, "ANRHandler-saveANR");
                saveThread.start();
            }
            catch(Throwable threadThrowable) {
                if(this.mDebug) {
                    StringBuilder message = new StringBuilder();
                    message.append("handleANR, saveThread Throwable: ");
                    message.append(threadThrowable.toString());
                    Log.e("ANRHandler", message.toString());
                }
            }
        }
    }

    /**
     * Builds a plain-text report in a fixed order: device and build data, app identity, date and
     * foreground state, Play Services status, memory dumps, who caught the ANR, then the trace.
     * Many sections have their own try, so a failing lookup drops only that section. A throw
     * outside those ends the whole report silently, and nothing is written.
     */
    private void saveANR(Context context, Intent intent) {
        try {
            long startTime = System.currentTimeMillis();
            // startTime times the whole report. basicStartTime times the device and app sections
            // up to the "basic info" line, and traceStartTime times the caller details and the
            // trace fetch.
            long basicStartTime = System.currentTimeMillis();
            StringBuilder builder = new StringBuilder();
            try {
                builder.append("Device model: ");
                builder.append(Build.BRAND);
                builder.append(", ");
                builder.append(Build.MANUFACTURER);
                builder.append(", ");
                builder.append(Build.MODEL);
                builder.append(", ");
                builder.append(Build.ID);
            }
            catch(Throwable unused_ex) {
            }
            // Each later section starts with its own newline. A section that fails after that
            // point leaves a partial line, such as a bare "ABI: " label.
            try {
                builder.append("\n");
                builder.append("Device fingerprint: ");
                builder.append(Build.FINGERPRINT);
            }
            catch(Throwable unused_ex) {
            }
            try {
                builder.append("\n");
                builder.append("ABI: ");
                builder.append(Utile.getABI());
            }
            catch(Throwable unused_ex) {
            }
            builder.append("\n");
            builder.append("Android OS: ");
            builder.append(Build.VERSION.RELEASE);
            builder.append(", API: ");
            builder.append(Build.VERSION.SDK_INT);
            // The application name and signature are added only when non-empty; these calls sit
            // outside any inner try, so a throw from them ends the report.
            String applicationName = Utile.getApplicationName(this.mContext);
            if(applicationName != null && !applicationName.isEmpty()) {
                builder.append("\n");
                builder.append("Application: ");
                builder.append(applicationName);
            }
            try {
                String packageName = this.mContext.getPackageName();
                builder.append("\n");
                builder.append("Package name: ");
                builder.append(packageName);
                PackageInfo packageInfo = this.mContext.getPackageManager().getPackageInfo(packageName, 0);
                // Example: versionName 1.2 with versionCode 34 gives "1.2(34)".
                String apkVersion = packageInfo.versionName + '(' + packageInfo.versionCode + ')';
                builder.append("\n");
                builder.append("Apk version: ");
                builder.append(apkVersion);
            }
            catch(Throwable unused_ex) {
            }
            String signature = Utile.getSignature(this.mContext, "SHA-1");
            if(signature != null && !signature.isEmpty()) {
                builder.append("\n");
                builder.append("Signature: ");
                builder.append(signature);
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S z");
                Date date = new Date();
                builder.append("\n");
                builder.append("Date: ");
                builder.append(format.format(date));
            }
            catch(Throwable unused_ex) {
            }
            try {
                builder.append("\n");
                builder.append("App in foreground: ");
                builder.append(Utile.isAppInForeground(this.mContext, this.mContext.getPackageName()) ? "1" : "0");
            }
            catch(Throwable unused_ex) {
            }
            // Printed as code(text), where the text is what Utile.getGoogleApiAvailability returns
            // for that same code.
            int googlePlayServicesAvailable = Utile.isGooglePlayServicesAvailable(this.mContext);
            builder.append("\nGoogle Play Services availability: ");
            builder.append(googlePlayServicesAvailable);
            builder.append("(");
            builder.append(Utile.getGoogleApiAvailability(googlePlayServicesAvailable));
            builder.append(")");
            builder.append("\n");
            builder.append("basic info");
            builder.append(" elapsedTime: ");
            builder.append(System.currentTimeMillis() - basicStartTime);
            builder.append(" ms");
            try {
                // "activity" is the ActivityManager service name; both memory dumps append to the
                // same builder.
                ActivityManager activityManager = (ActivityManager)this.mContext.getSystemService("activity");
                Utile.DumpDeviceMemoryInfo(activityManager, builder);
                Utile.DumpRuntimeMemoryInfo(activityManager, builder);
            }
            catch(Throwable unused_ex) {
            }
            long traceStartTime = System.currentTimeMillis();
            builder.append("\n");
            builder.append("caught by");
            builder.append(" pid: ");
            builder.append(this.mPid);
            // The null checks let the report carry on without the install-time thread or context
            // if they are unset.
            if(this.mThread != null) {
                builder.append(", thread: ");
                builder.append(this.mThread.toString());
                builder.append(", tid: ");
                builder.append(this.mThread.getId());
            }
            if(this.mContext != null) {
                builder.append(", context: ");
                builder.append(this.mContext.toString());
            }
            // The "anr at" line shows the broadcast's own context and intent, which can differ
            // from the install-time context printed above.
            builder.append("\n").append("anr at");
            builder.append(" context: ");
            builder.append(context.toString());
            builder.append(", intent: ");
            builder.append(intent.toString());
            // The trace is fetched before the timing lines but printed after them, so the timing
            // covers the fetch while the long trace text stays at the end.
            String anrTrace = Utile.getANRTrace();
            builder.append("\n").append("anr trace info").append(" elapsedTime: ").append(System.currentTimeMillis() - traceStartTime).append(" ms");
            builder.append("\n").append("total elapsedTime: ").append(System.currentTimeMillis() - startTime).append(" ms");
            builder.append("\n").append("anrTrace: ").append(anrTrace);
            String report = builder.toString();
            if(this.mDebug) {
                StringBuilder message = new StringBuilder();
                message.append("saveANR: \n");
                message.append(report);
                Log.w("ANRHandler", message.toString());
            }
            // Overwrites ML-ANR.temp with the finished report; handleANR reads it back after its
            // wait.
            Utile.saveToCacheFile(this.mContext, report, "ML-ANR.temp");
        }
        catch(Throwable unused_ex) {
        }
    }

    /**
     * Passes only broadcasts with the ANR action to the single callback set through setCallback;
     * with no callback set, matching broadcasts are dropped.
     */
    private static class MyANRReceiver extends BroadcastReceiver {
        private static final String TAG = "MyANRReceiver";
        private ReceiveCallback mReceiveCallback = null;

        public MyANRReceiver() {
        }

        public void setCallback(ReceiveCallback callback) {
            this.mReceiveCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no action makes getAction() null and throws here; the outer
                // catch turns that into a debug warning.
                if(intent.getAction().equals("android.intent.action.ANR")) {
                    try {
                        if(Utile.isDebug()) {
                            Utile.LogWarn("MyANRReceiver", "onReceive, intent: " + intent.toString());
                        }
                    }
                    catch(Throwable unused_ex) {
                    }
                    // The field is copied to a local so the null check and the call use the same
                    // callback.
                    ReceiveCallback callback = this.mReceiveCallback;
                    if(callback != null) {
                        callback.onNotify(context, intent);
                    }
                }
            }
            catch(Throwable throwable) {
                if(Utile.isDebug()) {
                    Utile.LogWarn("MyANRReceiver", "onReceive, Throwable: " + throwable.toString());
                }
            }
        }

        public interface ReceiveCallback {
            void onNotify(Context context, Intent intent);
        }
    }
}
