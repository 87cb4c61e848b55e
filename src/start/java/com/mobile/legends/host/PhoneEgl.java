package com.mobile.legends.host;

/**
 * The phone's EGL driver (stubs/native/phone_egl.c). The framework's EGL classes come from the
 * class path, outside Robolectric's sandbox, so the driver is loaded by the class path's loader:
 * call {@link #install()} before the app first uses EGL.
 */
public final class PhoneEgl {
    static final class Driver {
        static {
            System.loadLibrary("phone_egl");
        }
    }

    public static void install() throws ClassNotFoundException {
        Class.forName(Driver.class.getName(), true, ClassLoader.getSystemClassLoader());
    }
}
