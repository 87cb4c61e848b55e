/*
 * Turns Jato's VM shrink and class verification toggles on and off, setting up Jato lazily and
 * reading per-feature switches from the quality cache. Each public entry point wraps its work in
 * monitor enter and exit calls and passes through checkValid, which refuses non-main processes and
 * runs init on the first valid call. disableClassVerify turns verification off, then schedules
 * enableClassVerify on the shared scheduler 15 seconds later. The classVerifyDisabled flag makes
 * each disable pair with at most one re-enable. The switch fields are volatile, so values written
 * by init are visible to the scheduler thread that runs the re-enable.
 */
package com.bytedance.ttgame.module.boost;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.jato.Jato;
import com.bytedance.common.jato.c;
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor;
import com.bytedance.ttgame.module.boost.api.IBoostService;
import com.bytedance.ttgame.module.quality.api.ICache;
import com.bytedance.ttgame.module.quality.api.Quality;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BoostService implements IBoostService {
    private static final String DEFAULT_REPO = "gsdk_cache_repo";
    private static final String BOOST_SWITCH_KEY = "gsdk_boost";
    private static final String TAG = "boost";
    /**
     * Delay before the scheduled re-enable, in milliseconds: 15000 ms is 15 seconds.
     */
    private static final int TIME_DELAY_OPEN_CLASS_VERIFY = 15000;
    private static final String SETTING_KEY_FUN_SHRINK_VM = "fun_boost_shrink";
    private static final String SETTING_KEY_FUN_CLASS_VERIFY = "fun_class_verify";
    private static final String SETTING_KEY_VALUE_SHRINK_SIZE_POST_O = "value_shrink_size_post_o";

    public final ModuleApiMonitor moduleApiMonitor = new ModuleApiMonitor();

    /**
     * Claimed by init's compareAndSet so only one caller runs setup at a time; set back to false
     * when setup fails, so a later call retries.
     */
    private final AtomicBoolean initialized;

    /**
     * Both switches default to true until init replaces them from cached settings; shrinkVmOpen
     * gates doShrinkVm, classVerifyOpen gates both disable and enable.
     */
    private volatile boolean shrinkVmOpen;
    private volatile boolean classVerifyOpen;

    /**
     * True from a successful disable until the matching enable; the false-to-true and
     * true-to-false swaps make repeated disables act once and make an enable with no prior disable
     * do nothing.
     */
    private final AtomicBoolean classVerifyDisabled;

    /**
     * Second argument to Jato.shrinkVM; defaults to 2048 and may be replaced by the cached
     * value_shrink_size_post_o setting.
     */
    private int shrinkSizePostO;

    public BoostService() {
        initialized = new AtomicBoolean(false);
        shrinkVmOpen = true;
        classVerifyOpen = true;
        classVerifyDisabled = new AtomicBoolean(false);
        shrinkSizePostO = 2048;
    }

    @Override
    public void shrinkVM(Context context) {
        moduleApiMonitor.onApiEnter("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "shrinkVM", new String[]{"android.content.Context"}, "void");
        // checkValid may run init first, so the switch that doShrinkVm reads reflects cached
        // settings on the first call.
        if (checkValid(context)) {
            doShrinkVm();
        }
        moduleApiMonitor.onApiExit("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "shrinkVM", new String[]{"android.content.Context"}, "void");
    }

    @Override
    public void disableClassVerify(final Context context) {
        // Every early return below repeats the onApiExit call, so enter and exit stay paired on
        // each path.
        moduleApiMonitor.onApiEnter("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "disableClassVerify", new String[]{"android.content.Context"}, "void");
        final ICache cache = Quality.INSTANCE.getCache();
        final ScheduledExecutorService scheduler = Quality.INSTANCE.getScheduler();
        // Without both cache and scheduler, the body is skipped and only the exit is reported; the
        // delayed re-enable needs the scheduler.
        if (cache != null && scheduler != null) {
            // A "-1" value, which is also the default passed to the cache, makes the method return
            // without touching verification.
            String control = cache.getString(DEFAULT_REPO, "is_emulator", "-1");
            if ("-1".equals(control)) {
                Log.w(TAG, "skip before emulator type return");
                moduleApiMonitor.onApiExit("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "disableClassVerify", new String[]{"android.content.Context"}, "void");
                return;
            } else if ("1".equals(control) && "xiaoyao".equals(cache.getString(DEFAULT_REPO, "emulator_type", ""))) {
                Log.w(TAG, "skip on xiaoyao");
                moduleApiMonitor.onApiExit("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "disableClassVerify", new String[]{"android.content.Context"}, "void");
                return;
            }

            // The application context is captured for the delayed runnable instead of the caller's
            // context.
            final Context appContext = context.getApplicationContext();
            if (!checkValid(context)) {
                moduleApiMonitor.onApiExit("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "disableClassVerify", new String[]{"android.content.Context"}, "void");
                return;
            }
            // The switch is tested before the swap, so with the switch off the flag stays false
            // and enableClassVerify later finds nothing to undo.
            if (classVerifyOpen && classVerifyDisabled.compareAndSet(false, true)) {
                Jato.disableClassVerify();
                // The runnable calls the public enableClassVerify, which checks the process, the
                // switch and the flag again before turning verification back on.
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        enableClassVerify(appContext);
                    }
                }, TIME_DELAY_OPEN_CLASS_VERIFY, TimeUnit.MILLISECONDS);
                Log.d(TAG, "class verify disabled");
                // The boost call's return value is only logged.
                Log.d(TAG, "cpu boost result " + Jato.tryCpuBoostWithResult(10000));
            }
        }
        moduleApiMonitor.onApiExit("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "disableClassVerify", new String[]{"android.content.Context"}, "void");
    }

    @Override
    public void enableClassVerify(Context context) {
        moduleApiMonitor.onApiEnter("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "enableClassVerify", new String[]{"android.content.Context"}, "void");
        // The conditions run left to right, so checkValid (and a possible init) runs before the
        // switch and flag are read, and the flag flips only when verification is actually turned
        // back on.
        if (checkValid(context) && classVerifyOpen && classVerifyDisabled.compareAndSet(true, false)) {
            Jato.enableClassVerify();
            Log.d(TAG, "class verify enabled");
        }
        moduleApiMonitor.onApiExit("quality:impl:boost", "com.bytedance.ttgame.module.boost.api.IBoostService", "com.bytedance.ttgame.module.boost.BoostService", "enableClassVerify", new String[]{"android.content.Context"}, "void");
    }

    private void doShrinkVm() {
        if (shrinkVmOpen) {
            // The first argument stays fixed at 128; only the second comes from settings.
            Jato.shrinkVM(128, shrinkSizePostO);
            Log.d(TAG, "VM shrink started, post o size " + shrinkSizePostO);
        } else {
            Log.d(TAG, "can not start shrink because switch closed");
        }
    }

    /**
     * Returns false only outside the main process; otherwise it returns true even when the init it
     * just triggered failed.
     */
    private boolean checkValid(Context context) {
        if (!Quality.INSTANCE.isMainProcess()) {
            return false;
        }
        if (!initialized.get()) {
            init(context);
        }

        return true;
    }

    public void init(Context context) {
        // do/while(false) lets a missing executor break straight to the success check, which then
        // resets initialized.
        if (initialized.compareAndSet(false, true)) {
            boolean success = false;
            if (context != null) {
                do {
                    ICache cache = Quality.INSTANCE.getCache();
                    ExecutorService executor = Quality.INSTANCE.getExecutor();
                    if (executor == null) {
                        Log.e(TAG, "you didn't set executor, abort");
                        break;
                    }
                    try {
                        // The anonymous callback sends debug text to Log.d and error text to
                        // Log.e, adding the throwable's message when there is one.
                        c callback = new c() {
                            @Override public void onDebugInfo(String s) {
                                Log.d(TAG, s);
                            }

                            @Override public void onErrorInfo(String s, Throwable throwable) {
                                Log.e(TAG, s + (throwable == null ? "" : throwable.getMessage()));
                            }
                        };
                        Jato.init(context.getApplicationContext(), false, callback, executor);
                        Jato.preloadBoostInfo();
                        success = true;
                        Log.d(TAG, "initialized!");
                    } catch (Throwable throwable) {
                        Log.e(TAG, "Something wrong when init, " + throwable.getMessage());
                    }

                    if (cache != null) {
                        try {
                            // Missing keys fall back to true, true and 2048; any failure here,
                            // such as a null object, is logged and the earlier field values stay.
                            JSONObject data = cache.optJsonObject(BOOST_SWITCH_KEY);
                            shrinkVmOpen = data.optBoolean(SETTING_KEY_FUN_SHRINK_VM, true);
                            classVerifyOpen = data.optBoolean(SETTING_KEY_FUN_CLASS_VERIFY, true);
                            shrinkSizePostO = data.optInt(SETTING_KEY_VALUE_SHRINK_SIZE_POST_O, 2048);
                        } catch (Throwable err) {
                            Log.e(TAG, "get boost settings failed" + err.toString());
                        }
                    }
                }
                while (false);
            } else {
                Log.e(TAG, "context is null when init, abort");
            }
            // Resetting the flag means the next checkValid call runs the whole setup again.
            if (!success) {
                initialized.set(false);
            }
        }
    }
}
