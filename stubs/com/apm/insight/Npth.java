// Stand-in for the maker's APM crash SDK (com.apm.insight, not served): keeps the crash filter
// that MonitorCrash consults before it reports a crash.
package com.apm.insight;

public class Npth {
    private static volatile ICrashFilter sCrashFilter;

    public static void setCrashFilter(ICrashFilter filter) {
        sCrashFilter = filter;
    }

    static ICrashFilter getCrashFilter() {
        return sCrashFilter;
    }
}
