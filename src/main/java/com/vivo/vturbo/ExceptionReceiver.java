/*
 * Routes exception notices broadcast under NOTIFY_ACTION, whose suffix is this process's name, to
 * the Receiver callbacks registered on a singleton. initialize must run first; it registers
 * mReceiver on its own HandlerThread, so dispatch runs off the main thread. A notice with a type,
 * an id and a callback binder goes to handleException, which keeps the first binder as mRemote
 * until that binder dies and offers the notice to each registered Receiver in turn. The reply
 * methods write exType, exId, result and an optional Bundle into a one-way transaction on mRemote.
 * The monitor of the singleton guards CALLBACKS, mRemote and mInitialised.
 */
package com.vivo.vturbo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ExceptionReceiver implements IBinder.DeathRecipient {

    private static final String TAG = "ExceptionReceiver";

    public static final int RESULT_NONE = 0;
    public static final int RESULT_HANDLED = 1;
    public static final int RESULT_UNHANDLED = 2;
    public static final int RESULT_DEFERRED = 4;

    private static final int TRANSACTION_EXCEPTION_REPLY = 1;
    private static final int MIN_DEFERRED_MILLIS = 1000;

    /**
     * Computed once when the class loads; if getProcName returns null, string concatenation
     * appends the text "null".
     */
    public static final String NOTIFY_ACTION = "EPM.EXCEPTION_NOTIFY." + getProcName();

    public static final String KEY_EX_TYPE = "exType";
    public static final String KEY_EX_ID = "exId";
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_DEFERRED_MILLIS = "deferredMillis";
    public static final String KEY_REASON = "reason";

    /**
     * Static, but only ever touched under the singleton's monitor, so the two are effectively one
     * lock.
     */
    private static final ArrayList<Receiver> CALLBACKS = new ArrayList<>();

    private Handler mHandler;
    private IBinder mRemote;
    private boolean mInitialised = false;

    private ExceptionReceiver() {
    }

    private static class Instance {
        private static final ExceptionReceiver INSTANCE = new ExceptionReceiver();
    }

    public static ExceptionReceiver getInstance() {
        return Instance.INSTANCE;
    }

    public void initialize(Context context) {
        // Idempotent: later calls find mInitialised set and neither start another thread nor
        // register the receiver again.
        synchronized (this) {
            if (!mInitialised) {
                HandlerThread ht = new HandlerThread(TAG);
                ht.start();
                mHandler = new Handler(ht.getLooper());
                IntentFilter filter = new IntentFilter(NOTIFY_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The system's notice only: another app's broadcast would hand in its own
                    // callback binder as the reply target.
                    context.registerReceiver(mReceiver, filter, null, mHandler, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(mReceiver, filter, null, mHandler);
                }
                mInitialised = true;
            }
        }
    }

    public void register(Receiver receiver) {
        if (receiver != null) {
            synchronized (this) {
                // Null and duplicate receivers are ignored, so each receiver is consulted at most
                // once per notice.
                if (!CALLBACKS.contains(receiver)) {
                    CALLBACKS.add(receiver);
                }
            }
        }
    }

    public void unregister(Receiver receiver) {
        if (receiver != null) {
            synchronized (this) {
                CALLBACKS.remove(receiver);
            }
        }
    }

    public void reply(int exType, int exId, int result) {
        reply(exType, exId, result, null);
    }

    public void replyDefferred(int exType, int exId, long millis) {
        Bundle extra = null;
        // The delay is attached only above 1000 ms: 1500 adds deferredMillis=1500, while 1000 or
        // less sends RESULT_DEFERRED with no extra.
        if (millis > MIN_DEFERRED_MILLIS) {
            extra = new Bundle();
            extra.putLong(KEY_DEFERRED_MILLIS, millis);
        }
        reply(exType, exId, RESULT_DEFERRED, extra);
    }

    public void replyWithReason(int exType, int exId, int result, String reason) {
        Bundle extra = null;
        if (!TextUtils.isEmpty(reason)) {
            extra = new Bundle();
            extra.putString(KEY_REASON, reason);
        }
        reply(exType, exId, result, extra);
    }

    public void reply(int exType, int exId, int result, Bundle extra) {
        synchronized (this) {
            // Without a remote binder, which is the case before the first notice or after
            // binderDied, the reply is dropped.
            if (mRemote != null) {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInt(exType);
                    _data.writeInt(exId);
                    _data.writeInt(result);
                    // The reading side must take the fields in this order: three ints, then the
                    // bundle, which may be null.
                    _data.writeBundle(extra);
                    // 0x01 is IBinder.FLAG_ONEWAY, so transact does not wait for the remote side
                    // to process the call.
                    mRemote.transact(TRANSACTION_EXCEPTION_REPLY, _data, _reply, 0x01);
                    _reply.readException();
                } catch (Exception e) {
                    // reply failures are ignored
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    private void handleException(int exType, int exId, IBinder callback, Bundle extra) {
        // Returns false only when linkToDeath fails. While a remote is linked, the incoming
        // callback is ignored and replies go to the stored binder.
        if (checkRemote(callback)) {
            ArrayList<Receiver> callbacks;
            synchronized (this) {
                // Receivers run on a copy outside the lock, so they may register or unregister
                // during dispatch without blocking other threads.
                callbacks = new ArrayList<>(CALLBACKS);
            }
            boolean handled = false;
            for (Receiver receiver : callbacks) {
                // Receivers unregistered after the copy was taken are skipped. The first one that
                // returns true ends dispatch, and nothing is replied automatically in that case.
                if (!isRemoved(receiver) && receiver.onReceive(exType, exId, extra)) {
                    handled = true;
                    break;
                }
            }
            if (!handled) {
                reply(exType, exId, RESULT_UNHANDLED);
            }
        }
    }

    private boolean isRemoved(Receiver callback) {
        synchronized (this) {
            return !CALLBACKS.contains(callback);
        }
    }

    @Override
    public void binderDied() {
        synchronized (this) {
            // Clearing the remote lets the binder in the next notice become the new reply target.
            mRemote = null;
        }
    }

    private boolean checkRemote(IBinder remote) {
        synchronized (this) {
            if (mRemote == null) {
                try {
                    mRemote = remote;
                    mRemote.linkToDeath(this, 0);
                } catch (RemoteException e) {
                    mRemote = null;
                    return false;
                }
            }
            return true;
        }
    }

    private static String getProcName() {
        File cmdlineFile = new File(String.format("/proc/%d/cmdline", android.os.Process.myPid()));
        if (!cmdlineFile.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            // Reads at most 128 bytes; longer process names come back truncated.
            byte[] buffer = new byte[128];
            int count = 0;
            fis = new FileInputStream(cmdlineFile);
            if ((count = fis.read(buffer)) > 0) {
                // the name ends at the first NUL byte
                for (int p = 0; p < count; p++) {
                    if (buffer[p] == 0) {
                        count = p;
                        break;
                    }
                }
                return new String(buffer, 0, count);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public interface Receiver {
        boolean onReceive(int exType, int exId, Bundle extra);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NOTIFY_ACTION.equals(intent.getAction())) {
                Bundle extra = intent.getExtras();
                if (extra != null) {
                    // -1 marks a missing key; a notice whose real type or id is -1 is also dropped
                    // by the check below.
                    int type = extra.getInt(KEY_EX_TYPE, -1);
                    int id = extra.getInt(KEY_EX_ID, -1);
                    IBinder callback = extra.getBinder(KEY_CALLBACK);
                    Bundle bundle = extra.getBundle(KEY_EXTRA);
                    if (type != -1 && id != -1 && callback != null) {
                        handleException(type, id, callback, bundle);
                    }
                }
            }
        }
    };
}
