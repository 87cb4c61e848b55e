/*
 * Attaches a suppressed throwable through reflection, so this compiles without calling the API
 * directly. Any lookup or call failure is ignored.
 */
package com.bytedance.ttgame.gamelive.framework.util;

import java.lang.reflect.Method;

public final class ThrowableBackport {
    public static void addSuppressed(Throwable destination, Throwable suppressed) {
        try {
            Method addSuppressedMethod = Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class);
            addSuppressedMethod.invoke(destination, suppressed);
        } catch (Exception ex) {
            // addSuppressed is unavailable on this platform; ignore
        }
    }
}
