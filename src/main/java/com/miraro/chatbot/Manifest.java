/*
 * Exposes one permission-name string constant, nested as permission.C2D_MESSAGE, for code in this
 * package.
 */
package com.miraro.chatbot;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mobile.legends.permission.C2D_MESSAGE";
    }
}
