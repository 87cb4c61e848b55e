// Stand-in for the maker's agile logger (not served): its settings, made with the builder a_2.
package com.ss.android.agilelogger;

import android.content.Context;

public class b_2 {
    final Context context;
    final boolean encrypt;
    final String pubKey;
    final int level;
    final String logDirPath;

    private b_2(a_2 builder) {
        context = builder.context;
        encrypt = builder.encrypt;
        pubKey = builder.pubKey;
        level = builder.level;
        logDirPath = builder.logDirPath;
    }

    public static class a_2 {
        private final Context context;
        private boolean encrypt;
        private String pubKey;
        private int level;
        private String logDirPath;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 setEncrypt(boolean encrypt) { this.encrypt = encrypt; return this; }
        public a_2 setPubKey(String pubKey) { this.pubKey = pubKey; return this; }
        public a_2 setLevel(int level) { this.level = level; return this; }
        public a_2 setLogDirPath(String logDirPath) { this.logDirPath = logDirPath; return this; }

        public b_2 build() {
            return new b_2(this);
        }
    }
}
