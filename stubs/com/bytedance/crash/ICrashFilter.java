// Stand-in for the maker's crash SDK (Npth, not served): decides whether a crash is reported (true) or dropped.
package com.bytedance.crash;

public interface ICrashFilter {
    boolean onJavaCrashFilter(Throwable throwable, Thread thread);

    boolean onNativeCrashFilter(String nativeStack, String threadName);
}
