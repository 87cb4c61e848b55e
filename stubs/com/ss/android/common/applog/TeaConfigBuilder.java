// Stand-in for the maker's analytics SDK (AppLog, not served): builds a TeaConfig.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {
    final Context context;
    final boolean i18n;
    final UrlConfig urlConfig;
    final com.ss.android.common.a_2 params;
    AppLog.ILogEncryptConfig encryptConfig;
    boolean anonymous;
    int retryCount;
    long gaidTimeOut;

    private TeaConfigBuilder(Context context, boolean i18n, UrlConfig urlConfig, com.ss.android.common.a_2 params) {
        this.context = context;
        this.i18n = i18n;
        this.urlConfig = urlConfig;
        this.params = params;
    }

    public static TeaConfigBuilder create(Context context, boolean i18n, UrlConfig urlConfig, com.ss.android.common.a_2 params) {
        return new TeaConfigBuilder(context, i18n, urlConfig, params);
    }

    public TeaConfigBuilder setEncryptConfig(AppLog.ILogEncryptConfig config) { encryptConfig = config; return this; }
    public TeaConfigBuilder setAnonymous(boolean anonymous) { this.anonymous = anonymous; return this; }
    public TeaConfigBuilder setRetryCount(int retryCount) { this.retryCount = retryCount; return this; }
    public TeaConfigBuilder setGaidTimeOut(long timeOut) { gaidTimeOut = timeOut; return this; }

    public TeaConfig build() {
        return new TeaConfig(this);
    }
}
