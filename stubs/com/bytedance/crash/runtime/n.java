// Stand-in for the maker's crash SDK (Npth, not served): the background thread reports are built and sent on.
package com.bytedance.crash.runtime;

import android.os.Handler;
import android.os.HandlerThread;

public class n {
    private static Handler sHandler;

    public static synchronized Handler getDefaultHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("npth-default");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
