package com.bytedance.ttgame.glog.api;

import android.content.Context;
import android.util.Log;

/**
 * GLog's settings. The log directory is left unset (null), so GLog writes to the logger's default
 * directory for the context; lines are not encrypted.
 */
public class GLogConfig {
    private final Context context;
    private final boolean debug;
    private final int level;
    private final boolean enableI18n;

    private GLogConfig(Builder builder) {
        context = builder.context;
        debug = builder.debug;
        level = builder.level;
        enableI18n = builder.enableI18n;
    }

    public Context getContext() { return context; }
    public boolean isDebug() { return debug; }
    public int getLevel() { return level; }
    public String getLogDirPath() { return null; }
    public boolean isEncrypt() { return false; }
    public String getPubKey() { return null; }

    public static class Builder {
        private final Context context;
        private boolean debug;
        private int level = Log.INFO;
        private boolean enableI18n;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebug(boolean debug) { this.debug = debug; return this; }
        public Builder setLevel(int level) { this.level = level; return this; }
        public Builder setEnableI18n(boolean enableI18n) { this.enableI18n = enableI18n; return this; }

        public GLogConfig build() {
            return new GLogConfig(this);
        }
    }
}
