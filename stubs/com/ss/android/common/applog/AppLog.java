// Stand-in for the maker's analytics SDK (AppLog, not served): the launch source and the
// encryption switches.
package com.ss.android.common.applog;

public class AppLog {
    public static volatile int mLaunchFrom;

    public interface ILogEncryptConfig {
        boolean getEncryptSwitch();

        boolean getRecoverySwitch();

        boolean getEventV3Switch();
    }
}
