/*
 * Abstracts one blocking HTTP GET: connect first, then read the body stream, status and headers,
 * and finally disconnect or cancel.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import java.io.InputStream;

import org.json.JSONObject;

public interface RealConnection {
    void connect(String url, JSONObject headers) throws Throwable;
    InputStream getInputStream() throws Throwable;
    int getResponseCode();
    String getResponseHeaderField(String key);
    void disconnect();
    void cancel();
}
