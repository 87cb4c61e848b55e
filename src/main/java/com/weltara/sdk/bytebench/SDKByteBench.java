package com.weltara.sdk.bytebench;

/**
 * Benchmark SDK settings shared by the bytebench classes. sandbox turns on their error logs.
 */
public class SDKByteBench {
    public static boolean sandbox = false;
}
