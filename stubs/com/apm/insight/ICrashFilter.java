// Stand-in for the maker's APM crash SDK (com.apm.insight, not served): decides whether a crash is
// reported (true) or dropped.
package com.apm.insight;

public interface ICrashFilter {
    boolean onJavaCrashFilter(Throwable throwable, Thread thread);

    boolean onNativeCrashFilter(String nativeStack, String threadName);
}
