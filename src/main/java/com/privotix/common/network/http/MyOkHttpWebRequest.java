/*
 * Sends one HTTP request at a time through OkHttp for an IAsyncCallback. The callback supplies the
 * request body as an InputStream and receives the response body into an OutputStream that it picks
 * by status code. Setters collect the URL, method, headers, content type, buffer size and
 * timeouts, and the timeout and redirect settings go into an OkHttpClient.Builder that begin()
 * turns into a client once. begin() builds and enqueues the call, and the OkHttp callbacks fill an
 * HttpWebResponse, pass it to onResult and then call end() to clear the call so begin() can run
 * again. On API 23 and lower the constructor pins HTTP/1.1 and a TLS setup, which becomes a
 * downgraded one after any instance sees an HTTP/2 stream reset.
 */
package com.privotix.common.network.http;

import android.os.Build;
import android.util.Log;

import com.privotix.unityplugin.network.http.HttpWebResponse;
import com.privotix.unityplugin.network.http.IAsyncCallback;
import com.privotix.unityplugin.network.http.IWebRequest;
import com.privotix.unityplugin.network.http.IWebResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

import okio.BufferedSink;

/**
 * Reports its own failures through the same onResult as HTTP responses, using negative codes: -1
 * for a missing URL, -2 for a missing method, -4 for an exception while building or enqueuing, and
 * -5 for a transport failure or a failed body copy.
 */
public class MyOkHttpWebRequest implements IWebRequest {

    private static final String TAG = "MyOkHttpWebRequest";

    /**
     * The tag argument is appended to TAG, so a null tag yields TAG alone. The builder is
     * customized only on API 23 and lower; newer devices keep OkHttp's defaults until setters
     * change them.
     */
    public MyOkHttpWebRequest(String tag, String url) {
        mTag = TAG + (tag == null ? "" : tag);
        mUrl = url;
        mBuilder = new OkHttpClient.Builder();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            CustomTrustManager mTrustManager = null;
            try {
                mTrustManager = new CustomTrustManager();
                SSLContext sslContext = null;
                // sNeedDowngrade is read only here, so a downgrade flagged by a failing call
                // affects only instances created afterwards.
                if (sNeedDowngrade) {
                    // TLS1.1
                    if (mLoggable) {
                        Log.d(mTag, "MyOkHttpWebRequest, SSLContext Use TLSv1.1");
                    }
                    sslContext = SSLContext.getInstance("TLSv1.1");
                    // COMPATIBLE_TLS is narrowed to TLS 1.2 and 1.1 with TLS extensions switched
                    // off, and it replaces the builder's connection specs rather than adding to
                    // them.
                    ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
                            .supportsTlsExtensions(false).build();
                    mBuilder.connectionSpecs(Collections.singletonList(cs));
                } else {
                    // TLS1.2
                    if (mLoggable) {
                        Log.d(mTag, "MyOkHttpWebRequest, SSLContext Use TLSv1.2");
                    }
                    sslContext = SSLContext.getInstance("TLSv1.2");
                }
                // Both branches restrict the client to HTTP/1.1.
                mBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
                // The context is initialised with the same trust manager that is passed to
                // sslSocketFactory below, because OkHttp takes the socket factory and the trust
                // manager as a pair.
                sslContext.init(null, new TrustManager[]{ mTrustManager }, new SecureRandom());
                mBuilder.sslSocketFactory( sslContext.getSocketFactory(), mTrustManager);
                int mCoreNum = 5;
                // Keeps at most 5 idle connections, each for up to 5 minutes, and lets OkHttp
                // retry when a connection fails.
                mBuilder.connectionPool(new ConnectionPool(mCoreNum, mCoreNum, TimeUnit.MINUTES))
                        .retryOnConnectionFailure(true);
                if (mLoggable) {
                    Log.d(mTag, "MyOkHttpWebRequest, Use Downgrade Config:" + sNeedDowngrade);
                }
            } catch (Exception e) {
                // If any TLS step throws, this fallback still pins HTTP/1.1 and sets 60-second
                // connect and read timeouts. Settings made before the throw, such as the
                // connection specs, stay on the builder.
                long mTimeout = 60;
                mBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .connectTimeout(mTimeout, TimeUnit.SECONDS)
                        .readTimeout(mTimeout, TimeUnit.SECONDS);
                Log.e(mTag, "MyOkHttpWebRequest, Use Downgrade Exception:" + e);
            }
        }
    }

    public MyOkHttpWebRequest(String url) {
        this("", url);
    }

    @Override
    public void setLoggable(boolean loggable) {
        mLoggable = loggable;
    }

    @Override
    public void setBufferSize(int size) {
        // Zero and negative sizes are rejected and the previous value is kept, because this size
        // allocates the copy buffers in begin() and its callbacks.
        if (size <= 0) {
            Log.e(mTag, "setBufferSize, value: " + size + " <= 0, current: " + mBufferSize);
            return;
        }
        if (mLoggable) {
            Log.d(mTag, "setBufferSize: " + size);
        }
        mBufferSize = size;
    }

    @Override
    public void setMethod(String method) {
        if (mLoggable) {
            Log.d(mTag, "setMethod: " + method);
        }
        // A null method leaves the previous one in place. The value is upper-cased so that the
        // "POST" test in begin() also matches "post".
        if (method != null) {
            mMethod = method.toUpperCase();
        }
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        if (mLoggable) {
            Log.d(mTag, "setUseCaches: " + useCaches);
        }
        mUseCaches = useCaches;
    }

    @Override
    public void setInstanceFollowRedirects(boolean value) {
        if (mLoggable) {
            Log.d(mTag, "setInstanceFollowRedirects: " + value);
        }
        // Like the timeout setters, this reaches the client only if called before the first
        // begin(), which builds mClient once from mBuilder.
        mBuilder.followRedirects(value);
    }

    @Override
    public void setContentType(String contentType) {
        if (mLoggable) {
            Log.d(mTag, "setContentType: " + contentType);
        }
        mContentType = contentType;
    }

    @Override
    public void setContentLengthLong(long contentLength) {
        if (mLoggable) {
            Log.d(mTag, "setContentLengthLong: " + contentLength);
        }
        mContentLengthLong = contentLength;
    }

    @Override
    public void addHeader(String name, String value) {
        if (mLoggable) {
            Log.d(mTag, "addHeader, key: " + name + ", value: " + value);
        }
        // Headers are stored in a HashMap, so adding the same name twice keeps only the last
        // value. A null name or value is accepted here but skipped in begin().
        mHeaders.put(name, value);
    }

    @Override
    public void setConnectTimeoutMS(int value) {
        if (mLoggable) {
            Log.d(mTag, "setConnectTimeoutMS: " + value);
        }
        // The value is scaled by 5 before use, so 2000 ms becomes a 10000 ms connect timeout. The
        // multiplication is int arithmetic, so inputs above 429496729 overflow.
        int factor = 5;
        mBuilder.connectTimeout(value * factor, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setReadTimeoutMS(int value) {
        if (mLoggable) {
            Log.d(mTag, "setReadTimeoutMS: " + value);
        }
        int factor = 5;
        // Also scaled by 5, so 3000 ms becomes a 15000 ms read timeout.
        mBuilder.readTimeout(value * factor, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setWriteTimeoutMS(int value) {
        if (mLoggable) {
            Log.d(mTag, "setWriteTimeoutMS: " + value);
        }
        int factor = 10;
        // The write timeout uses a factor of 10, so 1000 ms becomes 10000 ms.
        mBuilder.writeTimeout(value * factor, TimeUnit.MILLISECONDS);
    }

    @Override
    public void begin(final IAsyncCallback callback) {
        // The client is built on the first begin() only, and later changes to mBuilder do not
        // reach it.
        if (mClient == null) {
            mClient = mBuilder.build();
        }
        // While a call is still in flight a new one is refused, and this return does not invoke
        // the callback.
        if (mCall != null) {
            if (mLoggable) {
                Log.w(mTag, "begin, call...");
            }
            return;
        }

        // Validation failures go straight to the argument callback without touching mCallback or
        // mCall, so begin() can be retried at once.
        if (mUrl == null || mUrl.isEmpty()) {
            Log.e(mTag, "begin, url null or empty");
            if (callback != null) {
                IWebResponse webResponse = new HttpWebResponse(mTag, "url null or empty");
                webResponse.setCode(-1);
                webResponse.setMessage("url null or empty");
                callback.onResult(webResponse);
            }
            return;
        }
        if (mMethod == null || mMethod.isEmpty()) {
            Log.e(mTag, "begin, method null or empty");
            if (callback != null) {
                IWebResponse webResponse = new HttpWebResponse(mTag, "method null or empty");
                webResponse.setCode(-2);
                webResponse.setMessage("method null or empty");
                callback.onResult(webResponse);
            }
            return;
        }

        // Stored before any body code runs, because both body paths and the response callbacks
        // read mCallback rather than the argument.
        mCallback = callback;

        try {
            Request.Builder builder = new Request.Builder();
            builder.url(mUrl);
            // Headers with a null name or value are dropped, and the rest are added in HashMap
            // iteration order.
            if (mHeaders != null) {
                Set<Map.Entry<String, String>> set = mHeaders.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null && value != null) {
                        builder.addHeader(key, value);
                    }
                }
            }

            RequestBody body = null;
            // Only POST gets a body; every other method is sent with a null body.
            if (mMethod.contentEquals("POST")) {
                // A JSON content type, matched case-insensitively, causes the whole input to be
                // read into a String now, so the body has a fixed length before the call is
                // enqueued.
                if (mContentType != null && mContentType.toLowerCase().contains("application/json")) {
                    InputStream inputStream = null;
                    if (mCallback != null) {
                        inputStream = mCallback.getInputStream();
                    }
                    String json = "";
                    if (inputStream != null) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[mBufferSize];
                            int len;
                            int total = 0;
                            // reset() rewinds to the stream's mark, so the callback's stream must
                            // support mark/reset. An IOException here is rethrown and lands in the
                            // outer catch with code -4.
                            inputStream.reset();
                            while ((len = inputStream.read(buffer)) != -1) {
                                baos.write(buffer, 0, len);
                                if (mLoggable) {
                                    total += len;
                                    Log.d(mTag, "begin, callback input write len: " + len + ", totalLen: " + total);
                                }
                            }
                            baos.flush();
                            // The bytes are decoded with the platform default charset, and
                            // RequestBody.create then re-encodes them with the media type's
                            // charset, or UTF-8 when none is given.
                            json = baos.toString();
                            baos.close();
                        } catch (Throwable th) {
                            if (mLoggable) {
                                Log.e(mTag, "begin, callback input write Throwable: " + th.toString());
                            }
                            throw th;
                        }
                    }

                    if (mLoggable) {
                        Log.d(mTag, "begin, callback input json length: " + json.length() + ", content: " + json);
                    }

                    body = RequestBody.create(MediaType.parse(mContentType), json);
                } else {
                    // Any other POST body is streamed: OkHttp calls writeTo while sending the
                    // request and may call it again on a retry, which is why each pass starts with
                    // reset(). contentLength() is not overridden, so the length is unknown and the
                    // body goes out chunked.
                    body = new RequestBody() {

                        @Override
                        public MediaType contentType() {
                            if (mLoggable) {
                                Log.d(mTag, "begin, callback contentType: " + mContentType);
                            }
                            return MediaType.parse(mContentType);
                        }

                        @Override
                        public void writeTo(BufferedSink sink) {
                            InputStream inputStream = null;
                            if (mCallback != null) {
                                inputStream = mCallback.getInputStream();
                            }

                            if (inputStream != null) {
                                try {
                                    byte[] buffer = new byte[mBufferSize];
                                    int len;
                                    inputStream.reset();
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        sink.write(buffer, 0, len);
                                    }
                                    sink.flush();
                                    sink.close();
                                } catch (Throwable th) {
                                    Log.e(mTag, "begin, callback write to request, Throwable: " + th.toString());
                                    if (mCall != null) {
                                        mCall.cancel();
                                    }
                                }

                                // The input stream is closed after every write attempt, whether or
                                // not the copy succeeded.
                                try {
                                    inputStream.close();
                                } catch (Throwable th) {
                                    if (mLoggable) {
                                        Log.e(mTag, "begin, callback input close, Throwable: " + th.toString());
                                    }
                                }
                            }
                        }
                    };
                }
            }
            builder.method(mMethod, body);
            Request request = builder.build();
            mCall = mClient.newCall(request);
            if (mLoggable) {
                Log.d(mTag, "begin, call: " + mCall.toString());
            }
            mCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (mLoggable) {
                        Log.d(mTag, "begin, onResponse, call: " + call.toString() + ", response: " + response.toString());
                    }
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    int code = response.code();
                    String message = response.message();
                    if (message == null) {
                        message = "";
                    }
                    if (mLoggable) {
                        Log.d(mTag, "begin, code: " + code + ", message: " + message);
                    }

                    IWebResponse webResponse = new HttpWebResponse(mTag, mUrl);
                    webResponse.setCode(code);
                    webResponse.setMessage(message);
                    // Each header's last value.
                    Map<String, String> headers = new HashMap<String, String>();
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name));
                    }
                    webResponse.setHeaders(headers);
                    // Without a callback the body is never read; the response is only closed.
                    if (mCallback != null) {
                        try {
                            inputStream = response.body().byteStream();
                            if (inputStream != null) {
                                // The callback chooses the destination by status code, and a null
                                // stream means the body is left unread.
                                outputStream = mCallback.getOutputStream(code);
                                if (outputStream != null) {
                                    byte[] buffer = new byte[mBufferSize];
                                    int len;
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, len);
                                    }
                                    outputStream.flush();
                                    if (mLoggable) {
                                        Log.d(mTag, "begin, code: " + code + ", message: " + message + ", outputStream: " + outputStream.toString());
                                    }
                                }
                            }
                        } catch (Throwable throwable) {
                            Log.e(mTag, "begin, read from request, Throwable: " + throwable.toString());
                            // A read or write error keeps the response headers but replaces the
                            // server's status with -5, so in that case the caller never sees the
                            // HTTP code.
                            webResponse.setCode(-5);
                            webResponse.setMessage("onFailure, " + throwable.toString());
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Throwable th) {
                                    if (mLoggable) {
                                        Log.e(mTag, "begin, callback output close, Throwable: " + th.toString());
                                    }
                                }
                            }

                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable th) {
                                    if (mLoggable) {
                                        Log.e(mTag, "begin, request input close, Throwable: " + th.toString());
                                    }
                                }
                            }
                        }
                        // onResult runs only after both streams are closed, so the callback sees a
                        // complete output.
                        mCallback.onResult(webResponse);
                    }
                    // Closing the response releases its connection. end() then clears mCall and
                    // mCallback so that a new begin() is accepted.
                    response.close();
                    end();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    if (mLoggable) {
                        Log.w(mTag, "begin, onFailure, call: " + call.toString() + ", exception: " + e.toString());
                    }

                    IWebResponse webResponse = new HttpWebResponse(mTag, mUrl);
                    webResponse.setCode(-5);
                    // Every failure is reported as -5, and only the message differs by exception
                    // type.
                    boolean isSSLException = e instanceof SSLHandshakeException;
                    if (isSSLException) {
                        SSLHandshakeException sslException = (SSLHandshakeException) e;
                        // The diagnostic string goes only into the message delivered to the
                        // callback; the log line below omits it.
                        String info = SSLDiagnosticUtils.collectDeviceSSLInfo();
                        Log.e(mTag, "begin, onFailure, exception: " + sslException.toString());
                        webResponse.setMessage("onFailure, SSLHandshakeException:" + sslException.toString() + ", info:" + info);
                    } else if (e instanceof StreamResetException) {
                        // An HTTP/2 stream reset switches every instance constructed later on API
                        // 23 and lower to the TLS 1.1 setup. Only this line writes the flag, and
                        // it never sets it back to false.
                        sNeedDowngrade = true;
                        StreamResetException st = (StreamResetException) e;
                        ErrorCode errcode = st.errorCode;
                        Log.e(mTag, "begin, onFailure, exception:" + st.toString() + ", errorCode:" + errcode);
                        webResponse.setMessage("onFailure, HTTP/2 StreamResetException: errorCode: " + st.errorCode + ", " + st.toString());
                    } else {
                        webResponse.setMessage("onFailure, " + e.toString());
                    }

                    if (mCallback != null) {
                        mCallback.onResult(webResponse);
                    }
                    end();
                }
            });
        } catch (Throwable th) {
            Log.e(mTag, "begin, Throwable: " + th.toString());
            if (callback != null) {
                IWebResponse webResponse = new HttpWebResponse(mTag, "Throwable: " + th.toString());
                webResponse.setCode(-4);
                webResponse.setMessage("Throwable: " + th.toString());
                callback.onResult(webResponse);
            }
        }
    }

    @Override
    public void end() {
        if (mLoggable) {
            Log.d(mTag, "end");
        }
        mCallback = null;
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
        mCall = null;
    }

    @Override
    public void cancel() {
        if (mLoggable) {
            Log.d(mTag, "cancel...");
        }
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Gates only the debug and warning logs; error logs outside this check always print.
     */
    private boolean mLoggable = false;
    private String mTag = TAG;
    private String mUrl = "";
    /**
     * Size of each copy buffer used for request and response bodies; setBufferSize keeps it
     * positive.
     */
    private int mBufferSize = 4096;
    private String mMethod = "GET";
    private boolean mUseCaches = false;
    private String mContentType = "";
    private long mContentLengthLong = 0;
    private HashMap<String, String> mHeaders = new HashMap<>();
    /**
     * Collects the TLS, timeout and redirect settings until begin() builds mClient from it.
     */
    private OkHttpClient.Builder mBuilder = null;
    private OkHttpClient mClient = null;
    /**
     * Non-null while a request is in flight; begin() refuses to start another until end() clears
     * it.
     */
    private Call mCall = null;
    private IAsyncCallback mCallback = null;
    /**
     * Shared by all instances and written from OkHttp callback threads, hence volatile. It is set
     * once an HTTP/2 stream reset is seen and read by constructors that run later.
     */
    private static volatile boolean sNeedDowngrade = false;
}
