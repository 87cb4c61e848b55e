package com.bytedance.ttgame.module.webview.aidl.Command;

import android.content.Context;

import gsdk.impl.webview.isolate.Named;

import java.util.Map;

/**
 * a interface indicate the response is executed synchronously.
 */
public interface SyncCommand extends Named {
    /**
     * The result is the return value, produced on the calling thread.
     */
    Map execute(Context context, Map<Object, Object> parameters);

    @Override
    String name();
}
