/*
 * Runs one HTTP request per instance over an HttpURLConnection on a background thread and reports
 * the outcome to an IAsyncCallback. The constructor opens the connection object, the setters
 * configure it, and then begin() starts a worker thread. The worker connects and, for POST, copies
 * the callback's input stream into the request body. It then builds an HttpWebResponse from the
 * status, message and headers, copies the response body into the callback's output stream, calls
 * onResult and finally end(). The caller's thread and the worker share mConnection, mCallback and
 * mIsCancelled, and cancel() only sets a flag that the worker reads before and after connecting.
 */
package com.privotix.unityplugin.network.http;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class MyHttpURLConnectionWebRequest implements IWebRequest {
    private static final String TAG = "MyHttpURLConnectionWebRequest";

    /**
     * Gates the debug logs and the stream close-failure logs; Log.e calls for real failures are
     * written whether or not this is set.
     */
    private boolean mLoggable = false;
    /**
     * Holds TAG plus the constructor's postfix, so a postfix of "-img" logs as
     * "MyHttpURLConnectionWebRequest-img"; it also names the worker thread.
     */
    private String mTag = TAG;

    private String mUrl = "";
    /**
     * Size in bytes of the copy buffer, used both for the request body and for the response body.
     */
    private int mBufferSize = 4096;
    /**
     * Stays null if the constructor could not open the connection; most setters then return
     * without effect.
     */
    private HttpURLConnection mConnection = null;
    private IAsyncCallback mCallback = null;
    /**
     * Atomic because cancel() is called on the caller's thread while the worker thread reads the
     * flag.
     */
    private AtomicBoolean mIsCancelled = new AtomicBoolean(false);


    public MyHttpURLConnectionWebRequest(String postfix, String url) {
        if(postfix == null) {
            postfix = "";
        }

        mTag = TAG + postfix;
        mUrl = url;


        // openConnection() only creates the connection object without contacting the server; a
        // malformed URL throws here, is logged, and leaves mConnection null.
        try {
            URL _url = new URL(mUrl);
            mConnection = (HttpURLConnection)_url.openConnection();
        } catch (Throwable e) {
            Log.e(mTag, TAG + ", Throwable: " + e.toString());
        }
    }

    public MyHttpURLConnectionWebRequest(String url) {
        this("", url);
    }

    public void setLoggable(boolean loggable) {
        mLoggable = loggable;
    }

    public void setBufferSize(int bufferSize) {
        // A zero-length buffer would make each read return 0 so the copy loops never end, and a
        // negative size would fail the array allocation, so both are refused and the old size is
        // kept.
        if(bufferSize <= 0) {
            Log.e(mTag, "setBufferSize, value: " + bufferSize + " <= 0, current: " + mBufferSize);
            return;
        }

        mBufferSize = bufferSize;
    }

    /*
    * setting
    * */
    public void setMethod(String method) {
        // Not null-guarded like the other setters; on a missing connection the
        // NullPointerException lands in this catch, as does a method name HttpURLConnection
        // rejects.
        try {
            mConnection.setRequestMethod(method);
        } catch (Throwable e) {
            Log.e(mTag, "setMethod, Throwable: " + e.toString());
        }
    }

    public void setUseCaches(boolean isUseCaches) {
        if(mConnection == null) return;
        mConnection.setUseCaches(isUseCaches);
    }

    public void setInstanceFollowRedirects(boolean isRedirect) {
        if(mConnection == null) return;
        mConnection.setInstanceFollowRedirects(isRedirect);
    }

    public void setContentType(String type) {
        if(mConnection == null) return;
        mConnection.setRequestProperty("Content-Type", type);
    }

    public void setContentLengthLong(long length) {
        if(mConnection == null) return;
        // HttpURLConnection takes request properties as strings, so the number is turned into its
        // decimal text.
        mConnection.setRequestProperty("Content-Length", length + "");
    }

    public void addHeader(String key, String value) {
        if(mConnection == null) return;
        mConnection.setRequestProperty(key, value);
    }

    public void setConnectTimeoutMS(int timeout) {
        if(mConnection == null) return;
        mConnection.setConnectTimeout(timeout);
    }

    public void setReadTimeoutMS(int timeout) {
        if(mConnection == null) return;
        mConnection.setReadTimeout(timeout);
    }

    /**
     * HttpURLConnection has no write timeout, so the value is accepted for the interface and
     * ignored.
     */
    public void setWriteTimeoutMS(int timeout) {
        // do nothing
    }
    /*
    *
    * start
    *
    * */
    public void begin(IAsyncCallback callback) {
        // With no URL, the callback is invoked synchronously on the caller's thread with code -1,
        // no thread is started, and mCallback is left unchanged.
        if(mUrl == null || mUrl.isEmpty()) {
            Log.e(mTag, "begin, url null or empty");
            if(callback != null) {
                IWebResponse response = new HttpWebResponse(mTag, "url null or empty");
                response.setCode(-1);
                callback.onResult(response);
            }
            return;
        }

        mCallback = callback;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // A cancel() made before the thread runs reports code -1 and returns without
                    // connecting or calling end().
                    if(mIsCancelled.get()) {
                        if(mLoggable) {
                            Log.d(mTag, "begin, cancelled before connect");
                        }

                        if(mCallback != null) {
                            IWebResponse response = new HttpWebResponse(mTag, "cancelled before connect");
                            response.setCode(-1);
                            mCallback.onResult(response);
                        }

                        mCallback = null;
                        return;
                    }

                    // HttpURLConnection reports "GET" when setMethod was never called.
                    String method = mConnection.getRequestMethod();

                    if(method.contentEquals("GET")) {
                        // do nothing
                    } else if(method.contentEquals("POST")) {
                        // Output must be enabled before connect(), since the connection refuses
                        // such changes once connected; only POST gets a request body here.
                        mConnection.setDoOutput(true);
                    }

                    mConnection.connect();

                    // end() disconnects and drops the callback, so nothing is written or read
                    // after a cancel noticed here.
                    if(mIsCancelled.get()) {
                        if(mLoggable) {
                            Log.d(mTag, "begin, cancelled after connect");
                        }

                        if(mCallback != null) {
                            IWebResponse response = new HttpWebResponse(mTag, "cancelled after connect");
                            response.setCode(-1);
                            mCallback.onResult(response);
                        }

                        end();
                        return;
                    }

                    if(method.contentEquals("GET")) {
                        // do nothing
                    } else if(method.contentEquals("POST")) {
                        if(mCallback != null) {
                            InputStream is = null;
                            OutputStream os = null;
                            try {
                                // The do/while(false) lets a missing stream break straight to the
                                // finally block, which closes whatever was opened; no body is sent
                                // in that case.
                                do {
                                    is = mCallback.getInputStream();

                                    // 여기까지는 없을 수도 있음.
                                    if(is == null) {
                                        break;
                                    }

                                    os = mConnection.getOutputStream();
                                    // 여기까지는 없을 수도 있음
                                    if(os == null) {
                                        break;
                                    }

                                    byte[] buffer = new byte[mBufferSize];
                                    int length = 0;
                                    // With the default 4096-byte buffer, a 10000-byte body is
                                    // written as 4096, 4096 and 1808 bytes before read returns -1.
                                    while( (length = is.read(buffer)) != -1 ) {
                                        os.write(buffer, 0, length);
                                    }

                                    os.flush();
                                } while(false);
                            } catch (Throwable e) {
                                // A failed upload is only logged; the worker still asks for the
                                // response code below.
                                Log.e(mTag, "begin, write to request, Throwable: " + e.toString());
                            } finally {
                                if(os != null) {
                                    try {
                                        os.close();
                                    } catch (Throwable e) {
                                        if(mLoggable) {
                                            Log.e(mTag, "begin, request output close, Throwable: " + e.toString());
                                        }
                                    }
                                }

                                if(is != null) {
                                    try {
                                        is.close();
                                    } catch (Throwable e) {
                                        if(mLoggable) {
                                            Log.e(mTag, "begin, callback input close, Throwable: " + e.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Sends the request if it has not gone out yet and blocks until the status
                    // line arrives; the connection returns -1 when the reply is not valid HTTP.
                    int code = mConnection.getResponseCode();
                    String message = mConnection.getResponseMessage();
                    if(message == null) {
                        message = "";
                    }

                    if(mLoggable) {
                        Log.d(mTag, "begin, code: " + code+ ", message: " + message);
                    }

                    IWebResponse response = new HttpWebResponse(mTag, mUrl);
                    response.setCode(code);
                    response.setMessage(message);
                    // Each header's last value; the status line comes under a null key and is left out.
                    Map<String, String> headers = new HashMap<String, String>();
                    for (String key : mConnection.getHeaderFields().keySet()) {
                        if (key != null) {
                            headers.put(key, mConnection.getHeaderField(key));
                        }
                    }
                    response.setHeaders(headers);

                    if(mCallback != null) {
                        InputStream is = null;
                        OutputStream os = null;

                        try {
                            // For status codes of 400 and above getInputStream() throws, which the
                            // catch below logs, so no error body reaches the callback while
                            // onResult still gets the code.
                            do {
                                is = mConnection.getInputStream();

                                // 여기까지는 없을 수도 있음.
                                if (is == null) {
                                    break;
                                }

                                // NULL 이면 그냥 버림
                                os = mCallback.getOutputStream(code);

                                // 여기까지는 없을 수도 있음
                                if(os == null) {
                                    break;
                                }

                                byte[] buffer = new byte[mBufferSize];
                                int length = 0;
                                // Same chunked copy as the upload, now from the server into the
                                // callback's stream.
                                while ((length = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, length);
                                }

                                os.flush();
                            } while (false);
                        } catch (Throwable e) {
                            Log.e(mTag, "begin, read from request, Throwable: " + e.toString());
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (Throwable e) {
                                    if (mLoggable) {
                                        Log.e(mTag, "begin, callback output close, Throwable: " + e.toString());
                                    }
                                }
                            }
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Throwable e) {
                                    if (mLoggable) {
                                        Log.e(mTag, "begin, request input close, Throwable: " + e.toString());
                                    }
                                }
                            }
                        }

                        // body 내용은 비워두고, output stream 으로 던진다.
                        mCallback.onResult(response);
                    }

                    // Disconnects and clears the callback once the result has been delivered.
                    end();
                } catch (Throwable e) {
                    // Any other failure, such as a refused connect, a timeout or a null
                    // connection, is reported as code -1 with the exception text.
                    Log.w(mTag, "begin, Throwable: " + e.toString());

                    if(mCallback != null) {
                        IWebResponse response = new HttpWebResponse(mTag, "Throwable: " + e.toString());
                        response.setCode(-1);
                        mCallback.onResult(response);
                    }

                    // end() dereferences mConnection, so it is skipped when the constructor left
                    // the connection null.
                    if(mConnection != null) {
                        end();
                    }
                }
            }
        }, mTag+"-begin");

        thread.start();
    }

    /**
     * Clears the callback, releases the connection and resets the cancel flag to false.
     */
    public void end() {
        if(mLoggable) {
            Log.d(mTag, "end");
        }

        mCallback = null;
        // Requires a connection; calling end() after the constructor failed to open one throws
        // NullPointerException.
        mConnection.disconnect();
        mIsCancelled.set(false);
    }

    /**
     * Only raises the flag; a connect or transfer already blocking is not interrupted, and the
     * flag takes effect at the worker's next check.
     */
    public void cancel() {
        if(mLoggable) {
            Log.d(mTag, "cancel" + "...");
        }
        mIsCancelled.set(true);
    }
}
