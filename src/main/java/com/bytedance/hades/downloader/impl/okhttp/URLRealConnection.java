/*
 * Implements the same connection contract with HttpURLConnection, which is used on older
 * platforms. connect opens the request and caches the status code, and later calls read the body
 * and headers from that same connection. The timeouts are static, so setTimeout changes them for
 * every instance and for doGet, but only for connections opened afterwards.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import android.util.Log;

import com.bytedance.hades.downloader.impl.util.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class URLRealConnection implements RealConnection {
    private final String TAG = "Hades-J-URLRCon";

    /**
     * Both timeouts default to 10 seconds and are in milliseconds.
     */
    private static int sConnectTimeout = 10 * 1000;
    private static int sReadTimeout = 10 * 1000;

    private int mResponseCode;
    private HttpURLConnection mConnection;

    @Override
    public void connect(String url, JSONObject headers) throws Throwable {
        try {
            URL urlObj = new URL(url);
            mConnection = (HttpURLConnection) urlObj.openConnection();
            for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                String k = it.next();
                String v = headers.optString(k);
                // Header values pass through optString, so non-string JSON values are sent as
                // their text form.
                mConnection.setRequestProperty(k, v);
            }
            mConnection.setRequestMethod("GET");
            mConnection.setConnectTimeout(sConnectTimeout);
            mConnection.setReadTimeout(sReadTimeout);
            mConnection.setDoInput(true);

            mConnection.connect();
            // Reading the status waits for the response headers, so connect returns only once the
            // response has started.
            mResponseCode = mConnection.getResponseCode();
        } catch (SSLHandshakeException e) {
            Log.w(TAG, "connect handshakeException " + e);
            throw e;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public InputStream getInputStream() throws Throwable {
        if (mConnection == null) {
            // Thrown until connect has opened a connection.
            throw new IOException("connection is null");
        }
        return mConnection.getInputStream();
    }

    @Override
    public int getResponseCode() {
        // Stays 0 until connect has read a status.
        return mResponseCode;
    }

    @Override
    public String getResponseHeaderField(String key) {
        if (mConnection == null) {
            return "";
        }
        return mConnection.getHeaderField(key);
    }

    @Override
    public void cancel() {
        if (mConnection != null) {
            // HttpURLConnection has no separate cancel, so cancel and disconnect both close the
            // connection.
            mConnection.disconnect();
        }
    }

    @Override
    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * The values are milliseconds and apply only to connections opened after the call.
     */
    public static void setTimeout(int conn, int read) {
        sConnectTimeout = conn;
        sReadTimeout = read;
    }

    public static JSONObject doGet(String url, JSONObject headers) throws Throwable {
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();

            connection.setConnectTimeout(sConnectTimeout);
            connection.setReadTimeout(sReadTimeout);
            for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                String k = it.next();
                String v = headers.optString(k);
                connection.setRequestProperty(k, v);
            }
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            connection.connect();

            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line breaks, so a body of "a\nb" is returned as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String responseStr = sb.toString();

            JSONObject result = new JSONObject();
            // code is 0 whenever the body was read; failures are thrown instead.
            result.put("code", 0);
            result.put("response", responseStr);

            return result;
        } finally {
            // Closes the reader and the stream, then disconnects, whichever step failed.
            IOUtil.closeQuietly(reader);
            IOUtil.closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
