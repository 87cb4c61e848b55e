/*
 * Runs one asynchronous HTTP request with OkHttp and reports the outcome through a callback.
 * Setters record the URL, method, headers, body type, buffer size, timeouts and redirect policy
 * before begin is called. Timeouts and redirects go into an OkHttpClient.Builder, which begin
 * turns into a client once. begin checks its inputs, builds and enqueues the request, and streams
 * a POST body from the callback's input stream. On OkHttp's background thread, the response body
 * is copied into the callback's output stream, an IWebResponse is delivered, and end clears the
 * call so the object can be used again.
 */
package com.privotix.unityplugin.network.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

class MyOkHttpWebRequest implements IWebRequest {
    private static final String TAG = "MyOkHttpWebRequest";

    public MyOkHttpWebRequest(String tag, String url) {
        // A null tag counts as empty, so the log tag is just TAG; a tag of "Img" gives
        // "MyOkHttpWebRequestImg".
        mTag = TAG + (null != tag ? tag : "");
        mUrl = url;
        // Only records settings; the client is built from it on the first begin, so later timeout
        // or redirect changes have no effect.
        mBuilder = new OkHttpClient.Builder();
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
        // Zero or a negative size is rejected and the previous size is kept, 4096 by default. The
        // size sets the chunk length for both upload and download copies.
        if (0 >= size) {
            Log.e(mTag, "setBufferSize, value: " + size + " <= 0, current: " + mBufferSize);
            return;
        }

        mBufferSize = size;
    }

    @Override
    public void setMethod(String method) {
        mMethod = method;
    }

    @Override
    public void setUseCaches(boolean value) {
        mUseCaches = value;
    }

    @Override
    public void setInstanceFollowRedirects(boolean value) {
        // Like the timeout setters below, this takes effect only if called before the first begin.
        mBuilder.followRedirects(value);
    }

    @Override
    public void setContentType(String value) {
        mContentType = value;
    }

    @Override
    public void setContentLengthLong(long value) {
        mContentLengthLong = value;
    }

    @Override
    public void addHeader(String key, String value) {
        // A repeated key replaces the earlier value, so each header name is sent at most once.
        mHeaders.put(key, value);
    }

    @Override
    public void setConnectTimeoutMS(int value) {
        mBuilder.connectTimeout(value, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setReadTimeoutMS(int value) {
        mBuilder.readTimeout(value, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setWriteTimeoutMS(int value) {
        mBuilder.writeTimeout(value, TimeUnit.MILLISECONDS);
    }

    @Override
    public void begin(final IAsyncCallback callback) {
        // The client is built once and reused by later begin calls on this object.
        if (null == mClient) {
            mClient = mBuilder.build();
        }

        // A call that has not yet been cleared by end turns begin into a no-op, and the callback
        // is never invoked for this attempt.
        if (null != mCall) {
            if (mLoggable) {
                Log.w(mTag, "begin, call...");
            }

            return;
        }

        // Validation failures report code -1 at once on the caller's thread, before the callback
        // is stored.
        if (null == mUrl || mUrl.isEmpty()) {
            Log.e(mTag, "begin, url null or empty");

            if (null != callback) {
                IWebResponse response = new HttpWebResponse(mTag, "url null or empty");
                response.setCode(-1);
                callback.onResult(response);
            }

            return;
        }

        if (null == mMethod || mMethod.isEmpty()) {
            Log.e(mTag, "begin, method null or empty");

            if (null != callback) {
                IWebResponse response = new HttpWebResponse(mTag, "method null or empty");
                response.setCode(-1);
                callback.onResult(response);
            }

            return;
        }

        // Stored so the body writer and the response handler, which run on OkHttp's thread, can
        // reach it; end sets it back to null.
        mCallback = callback;

        try {
            Request.Builder builder = new Request.Builder();
            builder.url(mUrl);

            if (null != mHeaders) {
                for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    if (null == key || null == value) {
                        continue;
                    }

                    builder.addHeader(key, value);
                }
            }

            RequestBody body = null;

            // Only POST gets a body. GET and other methods pass a null body, so a method such as
            // PUT, which OkHttp requires a body for, throws in builder.method and is reported by
            // the outer catch.
            if (!mMethod.contentEquals("GET")) {
                if (mMethod.contentEquals("POST")) {
                    body = new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            // An empty or null content type falls back to the markdown type given
                            // here.
                            return MediaType.parse(null != mContentType && !mContentType.isEmpty()
                                    ? mContentType : "text/x-markdown; charset=utf-8");
                        }

                        @Override
                        public void writeTo(BufferedSink sink) {
                            InputStream input = null;

                            if (null != mCallback) {
                                input = mCallback.getInputStream();
                            }

                            if (null != input) {
                                try {
                                    byte[] buffer = new byte[mBufferSize];

                                    while (true) {
                                        int count = input.read(buffer);

                                        if (-1 == count) {
                                            sink.flush();
                                            sink.close();
                                            break;
                                        }

                                        sink.write(buffer, 0, count);
                                    }
                                } catch (Throwable throwable) {
                                    Log.e(mTag, "begin, write to request, Throwable: "
                                            + throwable.toString());

                                    // A local copy is read because end may clear the volatile
                                    // field from another thread.
                                    Call call = mCall;
                                    if (null != call) {
                                        call.cancel();
                                    }
                                }

                                // The input stream is closed whether the copy finished or failed.
                                try {
                                    input.close();
                                } catch (Throwable throwable) {
                                    if (mLoggable) {
                                        Log.e(mTag, "begin, callback input close, Throwable: "
                                                + throwable.toString());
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

            // enqueue returns at once, and exactly one of the two methods below runs later on an
            // OkHttp thread.
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mLoggable) {
                        Log.w(mTag, "begin, onFailure, call: " + call.toString() + ", exception: " + e.toString());
                    }

                    // A transport failure or cancellation is reported as code -1, with the
                    // exception text as the message.
                    IWebResponse response = new HttpWebResponse(mTag, mUrl);
                    response.setCode(-1);
                    response.setMessage(e.toString());

                    IAsyncCallback cb = mCallback;
                    if (null != cb) {
                        cb.onResult(response);
                    }

                    // end runs after onResult, clearing mCall so begin can start a new request.
                    end();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (mLoggable) {
                        Log.d(mTag, "begin, onResponse, call: " + call.toString() + ", response: " + response.toString());
                    }

                    int code = response.code();

                    String message = response.message();
                    // A null message becomes an empty string, so setMessage never receives null.
                    if (null == message) {
                        message = "";
                    }

                    if (mLoggable) {
                        Log.d(mTag, "begin, code: " + code + ", message: " + message);
                    }

                    IWebResponse rsp = new HttpWebResponse(mTag, mUrl);
                    rsp.setCode(code);
                    rsp.setMessage(message);

                    IAsyncCallback cb = mCallback;
                    // With no callback, for example after end, the body is not read and is only
                    // closed below.
                    if (null != cb) {
                        InputStream input = null;
                        OutputStream output = null;

                        try {
                            input = response.body().byteStream();
                            if (null != input) {
                                // The callback picks the destination from the status code.
                                // Returning null skips copying the body, though the result is
                                // still delivered.
                                output = cb.getOutputStream(code);
                                if (null != output) {
                                    byte[] buffer = new byte[mBufferSize];

                                    while (true) {
                                        int count = input.read(buffer);

                                        if (-1 == count) {
                                            output.flush();
                                            break;
                                        }

                                        output.write(buffer, 0, count);
                                    }
                                }
                            }
                        } catch (Throwable throwable) {
                            // A copy failure overrides the HTTP status: a 200 whose stream breaks
                            // is reported as -1 with the exception text.
                            Log.e(mTag, "begin, read from request, Throwable: "
                                    + throwable.toString());
                            rsp.setCode(-1);
                            rsp.setMessage(throwable.toString());
                        } finally {
                            // Both streams are closed here even after a failure; a failed close is
                            // only logged, when logging is on.
                            if (null != output) {
                                try {
                                    output.close();
                                } catch (Throwable throwable) {
                                    if (mLoggable) {
                                        Log.e(mTag, "begin, callback output close, Throwable: "
                                                + throwable.toString());
                                    }
                                }
                            }

                            if (null != input) {
                                try {
                                    input.close();
                                } catch (Throwable throwable) {
                                    if (mLoggable) {
                                        Log.e(mTag, "begin, request input close, Throwable: "
                                                + throwable.toString());
                                    }
                                }
                            }
                        }

                        // Delivered after the output is flushed and closed, so the callback sees
                        // the complete body.
                        cb.onResult(rsp);
                    }

                    // Closes the body even when it was not read, so the response is released.
                    response.body().close();

                    end();
                }
            });
        } catch (Throwable throwable) {
            Log.e(mTag, "begin, Throwable: " + throwable.toString());

            if (null != callback) {
                IWebResponse response = new HttpWebResponse(mTag, "Throwable: " + throwable.toString());
                response.setCode(-1);
                callback.onResult(response);
            }
        }
    }

    @Override
    public void end() {
        if (mLoggable) {
            Log.d(mTag, "end");
        }

        // The callback is dropped first, so a handler still running sees null and skips delivery.
        mCallback = null;

        Call call = mCall;
        if (null != call && !call.isCanceled()) {
            call.cancel();
        }
        // Clearing the call lets the next begin start a fresh request with the same settings.
        mCall = null;
    }

    @Override
    public void cancel() {
        if (mLoggable) {
            Log.d(mTag, "cancel...");
        }

        // Unlike end, this keeps mCall and mCallback. begin still refuses new work until OkHttp
        // reports onFailure, which delivers -1 and calls end.
        if (null != mCall) {
            mCall.cancel();
        }
    }

    private boolean mLoggable = false;
    private String mTag = TAG;
    private String mUrl = "";
    private int mBufferSize = 4096;
    private String mMethod = "GET";
    private boolean mUseCaches = false;
    private String mContentType = "";
    private long mContentLengthLong = 0;
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    private OkHttpClient.Builder mBuilder = null;
    private OkHttpClient mClient = null;
    /**
     * Both fields are volatile because the caller's thread and OkHttp's callback thread read and
     * clear them.
     */
    private volatile Call mCall = null;
    private volatile IAsyncCallback mCallback = null;
}
