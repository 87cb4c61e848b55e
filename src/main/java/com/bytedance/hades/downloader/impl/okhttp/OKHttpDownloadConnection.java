/*
 * Streams one HTTP download for a native connection, whose handle is passed back in each native
 * callback. connectImpl runs the blocking request through a RealConnection chosen by platform
 * level, then hands LoopAndRead to the IO executor, which fills native-backed buffers and passes
 * each full one to onRead. close and release may run on other threads: mClosed and mStatus are
 * volatile, and the object monitor lets release wait for the read loop to publish its final
 * status. doGet is a separate one-shot GET that returns its result as a JSON string.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import android.os.Build;
import android.util.Log;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.util.DownloadUtil;
import com.bytedance.hades.downloader.impl.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class OKHttpDownloadConnection {
    private final static String TAG = "Hades-J-OKCon";

    private RealConnection mRealConnection;

    private enum Status {
        IDLE,
        CONNECTING,
        CONNECTED,
        FAILED,
        SUCCEED,
        CANCELED,
    }

    private final long mCppConn;
    private volatile boolean mClosed = false;
    /**
     * Moves from IDLE to CONNECTING to CONNECTED, then ends as SUCCEED, FAILED or CANCELED;
     * release blocks only while it reads CONNECTED.
     */
    private volatile Status mStatus = Status.IDLE;
    private Future<?> mFuture = null;

    public OKHttpDownloadConnection(long conn) {
        mCppConn = conn;
        if (Build.VERSION.SDK_INT <= 19) {
            // old platforms use HttpURLConnection instead of okhttp
            mRealConnection = new URLRealConnection();
        } else {
            mRealConnection = new OKHttpRealConnection();
        }
    }

    private void connectImpl(final String url, final String headers) {
        try {
            mStatus = Status.CONNECTING;
            // headers must be a JSON object string; a parse error takes the failure path below,
            // just like a network error.
            JSONObject header = new JSONObject(headers);

            mRealConnection.connect(url, header);

            // close may cancel the call while connect is blocked; checking here keeps a read loop
            // from starting for a closed connection.
            if (mClosed) {
                Log.i(TAG, "connectImpl: closed");
                mStatus = Status.CANCELED;
                return;
            }

            mFuture = DownloadComponentManager.getIOThreadExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    LoopAndRead();
                    mFuture = null;
                }
            });
        } catch (Throwable e) {
            // A failure caused by close is reported as a cancel and not through onFailed.
            if (mClosed) {
                mStatus = Status.CANCELED;
                return;
            }

            // Any failure that is not an IOException reports this fixed code; IO exceptions are
            // mapped by DownloadUtil.
            int code = -509999;
            if (e instanceof IOException) {
                code = DownloadUtil.parseIOException((IOException) e);
            }

            Log.e(TAG, "connect ex: code = " + code + ", e = " + e);
            onFailed(mCppConn, code, "connectImpl: " + e);
            mStatus = Status.FAILED;
        }
    }

    private void LoopAndRead() {
        // The closed check and the switch to CONNECTED share the monitor with release. Either
        // release sees CONNECTED and waits for the notify in finally, or this loop sees mClosed
        // and exits as CANCELED.
        synchronized (this) {
            if (mClosed) {
                mStatus = Status.CANCELED;
                return;
            }
            mStatus = Status.CONNECTED;
        }

        // final status, published in the finally block
        Status curStatus = mStatus;

        Log.i(TAG, "LoopAndRead: START");

        InputStream is = null;
        JavaBuffer buf = null;
        int reqBytes = 0;
        int pos = 0;
        int curBytes = 0;
        try {
            is = mRealConnection.getInputStream();
            buf = obtainBuffer(mCppConn);

            // 循环读取
            int n = 0;
            while (buf != null) {
                // Each buffer is filled to its full length before it is passed on. With an
                // 8192-byte buffer, reads of 3000 and then 5192 bytes give pos 8192 and n 0, so
                // the next pass skips reading and flushes.
                reqBytes = n = buf.data.length;
                pos = 0;
                while (!mClosed) {
                    if (n > 0) {
                        curBytes = is.read(buf.data, pos, n);
                        if (curBytes != -1) {
                            pos += curBytes;
                            n = reqBytes - pos;
                            continue;
                        }
                    }

                    // onRead takes this buffer and returns the next one to fill; a null return
                    // ends the outer loop, which then fails with "buffer is null". At end of
                    // stream a partly filled buffer is still flushed before success is reported.
                    if (pos > 0) {
                        buf = onRead(mCppConn, buf.nativePtr, pos);
                    }

                    if (curBytes == -1) {
                        // finished
                        curStatus = Status.SUCCEED;
                        onSucceeded(mCppConn);
                        return; // goto finally
                    }
                    break; // for while (!mClosed)
                }

                // Leaving the inner loop because of close becomes an exception, which the catch
                // turns into CANCELED.
                if (mClosed) {
                    throw new Exception("okhttp close when read");
                }
            }

            throw new Exception("buffer is null");
        } catch (Throwable e) {
            if (mClosed) {
                curStatus = Status.CANCELED;
            } else {
                curStatus = Status.FAILED;
                int code = -509999;
                if (e instanceof IOException) {
                    code = DownloadUtil.parseIOException((IOException) e);
                }
                onFailed(mCppConn, code, "LoopAndRead failed, " + e);
            }
        } finally {
            IOUtil.closeQuietly(is);
            // Only the buffer still held is recycled; buffers already handed to onRead are not.
            if (buf != null) {
                recycleBuffer(mCppConn, buf.nativePtr);
            }

            mRealConnection.disconnect();

            // Publishes the final status and wakes release, which waits only after close has been
            // called.
            synchronized (this) {
                mStatus = curStatus;
                Log.i(TAG, "LoopAndRead: END, mClosed = " + mClosed);
                if (mClosed) {
                    notifyAll();
                }
            }
        }
    }

    private int getResponseCode() {
        return mRealConnection.getResponseCode();
    }

    private String getResponseHeaderFieldImpl(String key) {
        return mRealConnection.getResponseHeaderField(key);
    }

    private void close() {
        // A second call returns at once, so the cancel and the interrupt happen only once.
        if (mClosed) return;

        Log.d(TAG, "close");
        mClosed = true;

        // Cancelling the call unblocks connect() and any network read in progress. The
        // interrupt below and mClosed then stop the loop.
        if (mStatus == Status.CONNECTING || mStatus == Status.CONNECTED) {
            try {
                mRealConnection.cancel();
            } catch (Throwable ignored) {}
        }
        Future<?> it = mFuture;
        if (it != null) {
            mFuture = null;
            try {
                // Interrupts the read task if it is running, or keeps it from starting if it is
                // still queued.
                it.cancel(true); // 先中断再说
            } catch (Throwable ignored) {}
        }
    }

    private void release() {
        synchronized (this) {
            close();
            // Waits only when the read loop has reached CONNECTED; its finally block notifies. An
            // interrupt ends the wait early.
            if (mStatus == Status.CONNECTED) {
                try {
                    Log.d(TAG, "java close wait1");
                    wait();
                    Log.d(TAG, "java close wait2");
                } catch (InterruptedException ignored) {}
            }
        }

        Log.i(TAG, "release: END");
    }

    private static long createJavaBuffer(int size) {
        // Registers a new Java array with native code and returns only its native handle.
        return new JavaBuffer(size).nativePtr;
    }

    public static String doGet(String url, String headers) {
        try {
            JSONObject header = new JSONObject(headers);

            JSONObject result;

            // Uses the same platform threshold as the constructor.
            if (Build.VERSION.SDK_INT <= 19) {
                result = URLRealConnection.doGet(url, header);
            } else {
                result = OKHttpRealConnection.doGet(url, header);
            }

            return result.toString();
        } catch (Throwable e) {
            Log.e(TAG, "doGet, e = " + e);
            int code = -509999;
            if (e instanceof IOException) {
                code = DownloadUtil.parseIOException((IOException) e);
            }
            // The error result has the same shape as a success, with the mapped code and the
            // JSON-quoted exception text as "response".
            return "{\"code\":" + code +", \"response\": " + JSONObject.quote(String.valueOf(e)) + "}";
        }
    }

    static native long createBuffer(JavaBuffer jobj, byte[] data, int size);
    private native void onSucceeded(long conn);
    private native void onFailed(long conn, int code, String errmsg);
    private native JavaBuffer onRead(long conn, long buf, int size);
    private native JavaBuffer obtainBuffer(long conn);
    private native void recycleBuffer(long conn, long buf);
}
