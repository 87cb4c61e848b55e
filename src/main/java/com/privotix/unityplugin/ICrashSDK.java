/*
 * Contract for a crash-reporting component that is set up with the application, version, debug
 * flag and ids, and reports its name.
 */
package com.privotix.unityplugin;

import android.app.Application;

public interface ICrashSDK {
    void init(final android.app.Application application, final String version, final boolean isDebugMode, final String channelUid,final String userId);
    String getName();
}
