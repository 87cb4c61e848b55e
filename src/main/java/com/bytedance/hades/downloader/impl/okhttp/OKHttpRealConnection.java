/*
 * Performs a blocking GET through the shared OkHttp client. It keeps the Call so another thread
 * can cancel it, and the Response so the body stream, status and headers can be read later. doGet
 * is a standalone variant that reads the whole body into a JSON result.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class OKHttpRealConnection implements RealConnection {
    Call mRequestCall;
    Response mResponse;

    @Override
    public void connect(String url, JSONObject headers) throws Throwable {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
            String k = it.next();
            // optString turns each value into text, so numbers and booleans in the JSON are sent
            // as strings.
            String v = headers.optString(k);
            requestBuilder.addHeader(k, v);
        }
        Request request = requestBuilder.build();
        mRequestCall = DownloadComponentManager.getDownloadClient().newCall(request);

        // execute blocks until the response headers arrive; a cancel from another thread makes it
        // throw.
        mResponse = mRequestCall.execute();
    }

    @Override
    public InputStream getInputStream() throws Throwable {
        if (mResponse == null) {
            throw new IOException("response is null");
        }
        ResponseBody body = mResponse.body();
        return body.byteStream();
    }

    @Override
    public int getResponseCode() {
        if (mResponse == null) {
            // 0 means no response has been received.
            return 0;
        }
        return mResponse.code();
    }

    @Override
    public String getResponseHeaderField(String key) {
        if (mResponse == null) {
            return "";
        }
        // Returns null, not the empty string, when the response lacks this header.
        return mResponse.headers().get(key);
    }

    @Override
    public void cancel() {
        if (mRequestCall != null) {
            mRequestCall.cancel();
        }
    }

    @Override
    public void disconnect() {
        if (mResponse != null && mResponse.body() != null) {
            // Closing the body releases the connection and ends any stream obtained from
            // getInputStream.
            mResponse.body().close();
        }
    }

    public static JSONObject doGet(String url, JSONObject headers) throws Throwable {
        OkHttpClient okHttpClient = DownloadComponentManager.getDownloadClient();

        Request.Builder requestBuilder = new Request.Builder().url(url);
        for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
            String k = it.next();
            String v = headers.optString(k);
            requestBuilder.addHeader(k, v);
        }
        Request request = requestBuilder.build();
        Call requestCall = okHttpClient.newCall(request);

        Response response = requestCall.execute();

        JSONObject result = new JSONObject();
        // code is 0 for any HTTP status; only thrown exceptions signal failure.
        result.put("code", 0);
        result.put("response", response.body().string());

        return result;
    }
}
