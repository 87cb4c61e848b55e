/*
 * Version number and name reported to verified callers through the provider.
 */
package com.talnero.sdkshare;

public class ShareConstants {
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.2";
}
