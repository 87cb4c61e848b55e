// Stand-in for the maker's analytics SDK (AppLog, not served): the launch source, the
// encryption switches, and events, which it logs instead of sending to the maker's servers.
package com.ss.android.common.applog;

import android.util.Log;

import org.json.JSONObject;

public class AppLog {
    public static volatile int mLaunchFrom;

    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", "event " + event + " " + params);
    }

    public interface ILogEncryptConfig {
        boolean getEncryptSwitch();

        boolean getRecoverySwitch();

        boolean getEventV3Switch();
    }
}
