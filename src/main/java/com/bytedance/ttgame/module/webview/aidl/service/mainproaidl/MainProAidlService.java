/*
 * Android service that runs Aabutil.checkInject on creation and hands each binding client a
 * WebBinderPool.BinderPoolStub built on the service's context.
 */
package com.bytedance.ttgame.module.webview.aidl.service.mainproaidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bytedance.ttgame.module.webview.api.util.Aabutil;

import gsdk.impl.webview.isolate.WebBinderPool;

/**
 * AIDL Endpoint
 */
public class MainProAidlService extends Service {

    private static final String LOG_TAG = "gsdk_webview_service";

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Aabutil.checkInject(this);
        // onCreate runs before onBind, so the stub below never receives a null context.
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind MainProAidlService");
        // A new stub is built per onBind call, and Android normally calls onBind once per distinct
        // intent and reuses the binder it returns.
        return new WebBinderPool.BinderPoolStub(context);
    }
}
