// Stand-in for the maker's APM crash SDK (com.apm.insight, not served). init keeps the config;
// with autoStart it becomes the default uncaught exception handler: each Java crash goes through
// Npth's filter, then to the callbacks registered for it, then on to the handler it replaced.
// Tags are kept for the report.
package com.apm.insight;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorCrash {
    private static final String TAG = "MonitorCrash";

    private final Context context;
    private final Config config;
    private final Map<String, String> tags = new HashMap<>();
    private final Map<CrashType, List<ICrashCallback>> callbacks = new HashMap<>();

    private MonitorCrash(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    public static MonitorCrash init(Context context, Config config) {
        MonitorCrash monitor = new MonitorCrash(context, config);
        if (config.autoStart) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                monitor.onJavaCrash(thread, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            });
        }
        if (config.debugMode) {
            Log.d(TAG, "init, aid: " + config.appId + ", channel: " + config.channel + ", version: "
                    + config.versionName + "(" + config.versionCode + ")");
        }
        return monitor;
    }

    void onJavaCrash(Thread thread, Throwable throwable) {
        ICrashFilter filter = Npth.getCrashFilter();
        if (filter != null && !filter.onJavaCrashFilter(throwable, thread)) {
            return;
        }
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        List<ICrashCallback> list;
        synchronized (callbacks) {
            list = new ArrayList<>(callbacks.getOrDefault(CrashType.JAVA, new ArrayList<>()));
        }
        for (ICrashCallback callback : list) {
            callback.onCrash(CrashType.JAVA, stack.toString(), thread);
        }
    }

    public void registerCrashCallback(ICrashCallback callback, CrashType type) {
        synchronized (callbacks) {
            callbacks.computeIfAbsent(type, t -> new ArrayList<>()).add(callback);
        }
    }

    public void addTags(String key, String value) {
        synchronized (tags) {
            tags.put(key, value);
        }
    }

    public static class Config {
        final String appId;
        final String token;
        final long versionCode;
        final String versionName;
        final String channel;
        final IDynamicParams dynamicParams;
        final boolean debugMode;
        final boolean autoStart;

        private Config(Builder b) {
            appId = b.appId;
            token = b.token;
            versionCode = b.versionCode;
            versionName = b.versionName;
            channel = b.channel;
            dynamicParams = b.dynamicParams;
            debugMode = b.debugMode;
            autoStart = b.autoStart;
        }

        public static Builder app(String appId) {
            Builder b = new Builder();
            b.appId = appId;
            return b;
        }

        public interface IDynamicParams {
            String getUserId();

            String getDid();
        }

        public static class Builder {
            private String appId;
            private String token;
            private long versionCode;
            private String versionName;
            private String channel;
            private IDynamicParams dynamicParams;
            private boolean debugMode;
            private boolean autoStart;

            public Builder token(String token) { this.token = token; return this; }
            public Builder versionCode(long versionCode) { this.versionCode = versionCode; return this; }
            public Builder versionName(String versionName) { this.versionName = versionName; return this; }
            public Builder channel(String channel) { this.channel = channel; return this; }
            public Builder dynamicParams(IDynamicParams params) { this.dynamicParams = params; return this; }
            public Builder debugMode(boolean debugMode) { this.debugMode = debugMode; return this; }
            public Builder autoStart(boolean autoStart) { this.autoStart = autoStart; return this; }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
