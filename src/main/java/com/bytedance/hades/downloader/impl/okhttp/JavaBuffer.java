/*
 * Pairs a Java byte array with the native handle that createBuffer returns when registering it.
 */
package com.bytedance.hades.downloader.impl.okhttp;

class JavaBuffer {
    public final byte[] data;
    public final long nativePtr;

    JavaBuffer(int size) {
        data = new byte[size];
        nativePtr = OKHttpDownloadConnection.createBuffer(this, data, size);
    }
}
