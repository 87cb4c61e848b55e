// Stand-in for the maker's analytics SDK (AppLog, not served): what TeaAgent.init is given.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
    final Context context;
    final boolean i18n;
    final UrlConfig urlConfig;
    final com.ss.android.common.a_2 params;
    final AppLog.ILogEncryptConfig encryptConfig;
    final boolean anonymous;
    final int retryCount;
    final long gaidTimeOut;

    TeaConfig(TeaConfigBuilder b) {
        context = b.context;
        i18n = b.i18n;
        urlConfig = b.urlConfig;
        params = b.params;
        encryptConfig = b.encryptConfig;
        anonymous = b.anonymous;
        retryCount = b.retryCount;
        gaidTimeOut = b.gaidTimeOut;
    }
}
