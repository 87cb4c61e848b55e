package com.bytedance.ttgame.module.rn.utils;

import android.net.Uri;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.ttgame.rn.network.Callback;
import com.bytedance.ttgame.rn.network.GumihoCalls;

import java.util.Map;

/**
 * HTTP requests that RN pages make through the host's client: "post" (form, or the JSON text
 * when isJson is 1) or GET with the params in the query. The listener gets the body text.
 */
public class RNHttpRequestUtil {
    public interface HttpRequestListener {
        void onSuccess(Object response);

        void onFail(String msg);

        void onError(Exception e);
    }

    public static String addCommonParams(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }

    public static void sendRequest(String url, String type, Map<String, String> params, Map<String, String> headers,
                                   String content, int isJson, final HttpRequestListener listener) {
        boolean post = "post".equalsIgnoreCase(type);
        GumihoCalls<String> call = BRNManager.newInstance().requestNetwork(post, post && isJson != 1,
                post ? url : addCommonParams(url, params), null, params, BRNManager.newInstance().getCommonParams(),
                String.class, null, headers, content, true, true);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(GumihoCalls<String> call, String response, int status) {
                if (status >= 200 && status < 300) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail("HTTP " + status);
                }
            }

            @Override
            public void onFailure(GumihoCalls<String> call, Throwable t) {
                listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        });
    }
}
