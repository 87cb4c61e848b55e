package com.weltara.sdk.gsdk.crash;

import android.app.Application;
import android.util.Log;

import com.bytedance.ttgame.glog.api.GLogConfig;
import com.bytedance.ttgame.glog.lib.GLog;
import com.weltara.sdk.api.crash.Logger;
import com.weltara.sdk.service.crash.LogService;

public class Alog implements Logger {
    private static final String TAG = "Alog";
    
    private GLog glog = null;
    private boolean sandbox = false;
    
    /**
     * Logging becomes active only if GLog initializes. On failure glog stays null, and LogService
     * registration and activity tracing are skipped.
     */
    protected void Init(Application context, boolean debug) {
        // When debug is set, swallowed logging exceptions also print their stack traces.
        sandbox = debug;
        try {
            GLog log = GLog.newInstance();
            log.init(new GLogConfig.Builder(context.getApplicationContext())
                    .setDebug(debug)
                    .setLevel(Log.VERBOSE)
                    .setEnableI18n(true)
                    .build());
    
            // Assigned only after init succeeds, so the logging methods never see a
            // half-initialized GLog.
            glog = log;
    
            LogService.SetLogService(this);
            context.registerActivityLifecycleCallbacks(new ActivityTracer(this));
        } catch (Exception ignored) {
            if (debug) {
                Log.d(TAG, "Init, Exception: " + ignored.toString());
            }
        }
    }
    
    @Override
    public void I(String tag, String message) {
        // Calls made before Init, or after a failed Init, are silently dropped.
        if (glog == null) {
            return;
        }
        // Logging failures never propagate to the caller.
        try {
            glog.i(tag, message);
        } catch (Exception ignored) {
            if (sandbox) {
                ignored.printStackTrace();
            }
        }
    }
    
    @Override
    public void W(String tag, String message) {
        if (glog == null) {
            return;
        }
        try {
            glog.w(tag, message);
        } catch (Exception ignored) {
            if (sandbox) {
                ignored.printStackTrace();
            }
        }
    }
    
    @Override
    public void E(String tag, String message) {
        if (glog == null) {
            return;
        }
        try {
            glog.e(tag, message);
        } catch (Exception ignored) {
            if (sandbox) {
                ignored.printStackTrace();
            }
        }
    }
}
