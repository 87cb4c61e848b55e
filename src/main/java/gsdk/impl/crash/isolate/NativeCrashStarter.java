/*
 * Activity lifecycle callbacks with two jobs. When the config marks this as the game process, it
 * forwards create, resume and pause events to `TeaAgent`. The first time the named target activity
 * resumes, it starts native crash monitoring 500 ms later on the main thread.
 */
package gsdk.impl.crash.isolate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.Npth;
import com.bytedance.crash.nativecrash.NativeImpl;
import com.bytedance.ttgame.module.crash.CrashService;
import com.ss.android.common.applog.TeaAgent;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeCrashStarter implements Application.ActivityLifecycleCallbacks {
    /**
     * Flipped once by `compareAndSet`, so the delayed start is scheduled at most once per instance
     * even if the target activity resumes again.
     */
    private final AtomicBoolean monitorStarted = new AtomicBoolean(false);
    private final String targetActivityName;
    private final Context appContext;

    public NativeCrashStarter(String targetActivityName, Context appContext) {
        this.targetActivityName = targetActivityName;
        this.appContext = appContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(CrashService.getInstance().getConfig().isGameProcess()) {
            TeaAgent.onActivityCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(CrashService.getInstance().getConfig().isGameProcess()) {
            TeaAgent.onResume(activity);
        }
        // Matches on the canonical class name; a null target name disables native monitoring
        // entirely. Analytics forwarding above still runs for every activity.
        if (this.targetActivityName != null
                && this.targetActivityName.equals(activity.getClass().getCanonicalName())
                && monitorStarted.compareAndSet(false, true)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any throwable from starting the monitor or attaching data is caught and
                        // logged, so a failure never reaches the lifecycle caller.
                        NativeImpl.startMonitorNativeCrash(NativeCrashStarter.this.appContext);
                        Log.d("CrashService", "start native crash monitor");
                        // Registers a provider for all crash types that builds a fresh map on each
                        // call. It records the time the provider is invoked, in epoch
                        // milliseconds, not the time the monitor started.
                        Npth.addAttachLongUserData(type -> {
                            HashMap<String, String> userData = new HashMap<>();
                            userData.put("nativeMonitorInitTime", System.currentTimeMillis() + "");
                            return userData;
                        }, CrashType.ALL);
                    } catch (Throwable e) {
                        Log.e("CrashService", "exception when start native monitor " + e.getMessage());
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(CrashService.getInstance().getConfig().isGameProcess()) {
            TeaAgent.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
