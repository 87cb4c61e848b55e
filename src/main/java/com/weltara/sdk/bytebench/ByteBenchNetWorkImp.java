/*
 * Implements the benchmark library's network worker on top of HttpURLConnection. execute joins the
 * configured base URL to the request path, copies the headers, writes a body only for method 1,
 * stores the status code on the response object and returns the response body as an in-memory
 * buffer. downloadFile ignores its arguments and reports false.
 */
package com.weltara.sdk.bytebench;

import android.util.Log;

import com.benchmark.network.ByteBenchRequest;
import com.benchmark.network.ByteBenchResponse;
import com.benchmark.network.IByteBenchNetWorker;
import com.benchmark.port.ByteBench;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

public class ByteBenchNetWorkImp implements IByteBenchNetWorker {
    private static final String TAG = "ByteBenchNetWorkImp";
    @Override
    public ByteArrayOutputStream execute(ByteBenchRequest request, ByteBenchResponse response) throws IOException {
        // The path is joined by plain concatenation, so the two parts must supply exactly one
        // slash between them.
        String url = ByteBench.getConfiguration().getBaseUrl() + request.mUrl;
        ByteArrayOutputStream baos = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();
            if (request.mHeaders != null) {
                // A null header map sends no custom headers; setRequestProperty replaces any
                // earlier value for the same key.
                Iterator iterator = request.mHeaders.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }

            }
            // 0 is GET, 1 is POST; only POST sends a body
            if (request.mHttpMethod != 0) {
                if (request.mHttpMethod == 1) {
                    conn.setDoOutput(true);
                    // A chunk length of 0 asks HttpURLConnection for its default chunk size, so
                    // the body length need not be known before writing.
                    conn.setChunkedStreamingMode(0);
                    out = conn.getOutputStream();
                    // The body is encoded with the platform default charset. A null mRequestBody
                    // throws a NullPointerException, which the catch below swallows, and the
                    // method then returns null.
                    out.write(request.mRequestBody.getBytes(Charset.defaultCharset()));
                }
            }

            // getResponseCode sends the request, and the code is stored first, so the caller keeps
            // the status even when getInputStream then throws an IOException for an error
            // response.
            int httpCode = conn.getResponseCode();
            response.mHttpCode = httpCode;
            in = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            // Reads at most 1024 bytes per call until read returns -1; a 3000-byte body needs at
            // least three reads.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
        } catch (Exception e) {
            // I/O failures are rethrown to the caller; other exceptions give null if they came
            // before the buffer was created, otherwise whatever bytes were read so far.
            if (SDKByteBench.sandbox) Log.e(TAG, "execute, Exception: " + e.toString());
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        } finally {
            // Close failures are only logged so that the input stream and the connection are still
            // released.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    if (SDKByteBench.sandbox) e2.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e4) {
                    if (SDKByteBench.sandbox) e4.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // This is null if a non-I/O exception came before the buffer was created.
        return baos;
    }

    @Override
    public boolean downloadFile(String zipUrl, String folderPath, String md5) {
        // Reports failure on every call.
        return false;
    }
}
