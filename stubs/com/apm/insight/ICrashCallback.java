// Stand-in for the maker's APM crash SDK (com.apm.insight, not served): told of each crash of the
// kind it was registered for.
package com.apm.insight;

public interface ICrashCallback {
    void onCrash(CrashType crashType, String stack, Thread thread);
}
