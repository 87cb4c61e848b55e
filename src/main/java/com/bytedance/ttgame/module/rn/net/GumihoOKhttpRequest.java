/*
 * Wraps an OkHttp Call as a GumihoCalls and delivers every result to the caller's Callback on the
 * main thread through a Handler. The body is read as text, and an empty body is replaced by
 * RNUtil.getSuccessRsp(). When clazz is String.class the text is returned as is; otherwise Gson
 * parses it into clazz. When the call is null, isExecuted and isCanceled report false and cancel
 * does nothing.
 */
package com.bytedance.ttgame.module.rn.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.ttgame.rn.network.GumihoCalls;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class GumihoOKhttpRequest <T> implements GumihoCalls<T> {
    /**
     * May be null; every method below checks for that first.
     */
    Call netCalls ;
    Class<T> clazz;
    public GumihoOKhttpRequest(Call call,Class<T> clazz){
        this.netCalls = call;
        this.clazz = clazz;

    }
    @Override
    public void enqueue(final com.bytedance.ttgame.rn.network.Callback<T> callback) {
        // Without a call (the request could not be built), the caller hears it as a failure.
        if(netCalls == null ){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(GumihoOKhttpRequest.this, new IOException("request could not be built"));
                }
            });
            return;
        }
        netCalls.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {     //用来在子线程中刷新Ui
                    @Override
                    public void run() {
                        callback.onFailure(GumihoOKhttpRequest.this,e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on OkHttp's callback thread, because string() does I/O and
                // can be consumed only once. A read error goes to onFailure.
                Handler threadHandler = new Handler(Looper.getMainLooper());
                final  String body;
                try {
                    body = response.body().string();
                } catch (final IOException e) {
                    threadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(GumihoOKhttpRequest.this, e);
                        }
                    });
                    return;
                }
                threadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String  bodyStr = body;
                        if(TextUtils.isEmpty(body)){
                            bodyStr =  RNUtil.getSuccessRsp();
                        }
                        Object data = null;
                        // A Gson parse error reaches onFailure instead of onResponse. Any HTTP
                        // status, such as 404, still reaches onResponse along with
                        // response.code().
                        if(clazz != String.class){
                            Gson gson = new Gson();
                            try {
                                data =  gson.fromJson(bodyStr,clazz);
                            } catch (Exception e) {
                                callback.onFailure(GumihoOKhttpRequest.this,e);
                                return;
                            }

                        }  else {
                            data = bodyStr;
                        }

                        callback.onResponse(GumihoOKhttpRequest.this,(T)data,response.code());
                    }
                });
            }
        });
    }

    @Override
    public boolean isExecuted() {
        if(netCalls != null) {
            return netCalls.isExecuted();
        }
        return  false;
    }

    @Override
    public void cancel() {
        // Any exception thrown by cancel is swallowed, so callers never see one.
        try {
            if(netCalls != null) {
                netCalls.cancel();
            }
        } catch (Exception e){
        }

    }

    @Override
    public boolean isCanceled() {
        if(netCalls != null) {
            return netCalls.isCanceled();
        }
        return  false;
    }
}
