package com.bytedance.android.monitorV2;

import android.app.Application;

import com.bytedance.android.monitorV2.base.i;
import com.bytedance.android.monitorV2.i.a.c_2;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the hybrid (WebView) monitor SDK, the maker's and not served. It keeps the
 * application, the app config and the report interceptors, and hands every report to them.
 */
public final class HybridMultiMonitor {

    private static final HybridMultiMonitor INSTANCE = new HybridMultiMonitor();

    private final List<i> interceptors = new CopyOnWriteArrayList<>();
    private Application application;
    private c_2 config;

    public static HybridMultiMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void registerReportInterceptor(i interceptor) {
        interceptors.add(interceptor);
    }

    public void setConfig(c_2 config) {
        this.config = config;
    }

    public c_2 getConfig() {
        return config;
    }

    /** Hands one report to every interceptor. */
    public void report(String service, String category, String metric, JSONObject extra) {
        for (i interceptor : interceptors) {
            interceptor.a(service, category, metric, extra);
        }
    }
}
