// Stand-in for the maker's crash SDK (Npth, not served): app monitor config; without an app monitor the defaults stay in force.
package com.bytedance.crash.runtime;

public class b_2 {
    private static volatile boolean sConfigUpdated;

    public static void onAppConfigUpdate() {
        sConfigUpdated = true;
    }
}
