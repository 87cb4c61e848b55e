package com.bytedance.ttgame.module.webview.aidl.Command;

import android.content.Context;

import gsdk.impl.webview.isolate.Named;

import java.util.Map;

/**
 * a interface indicate the response is executed asynchronously.
 */
public interface AsyncCommand extends Named {
    /**
     * The result arrives later through callback rather than as a return value.
     */
    void execute(Context context, Map parameters, IWebAidlResultCallback callback);

    @Override
    String name();
}
