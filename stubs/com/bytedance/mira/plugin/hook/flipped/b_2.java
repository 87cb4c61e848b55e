package com.bytedance.mira.plugin.hook.flipped;

import java.lang.reflect.Method;

/**
 * Stand-in for the plug-in framework's hidden-API helper (the maker's SDK, not served). a() asks
 * the runtime to exempt every class from hidden-API checks; where the runtime refuses or has no
 * such call, nothing changes.
 */
public final class b_2 {

    private b_2() {
    }

    public static void a() {
        try {
            Class<?> runtime = Class.forName("dalvik.system.VMRuntime");
            Object vm = runtime.getMethod("getRuntime").invoke(null);
            Method exempt = runtime.getMethod("setHiddenApiExemptions", String[].class);
            exempt.invoke(vm, (Object) new String[]{"L"});
        } catch (Throwable ignored) {
            // not on ART, or the call is blocked
        }
    }
}
