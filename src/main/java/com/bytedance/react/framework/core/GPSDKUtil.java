/*
 * Appends the common parameters from BRNManager to a URL as a query string. It then asks a signing
 * class, located by name through reflection, to sign a GET or POST request, and returns that
 * class's boolean answer. Reflection errors are rethrown unchanged rather than wrapped.
 */
package com.bytedance.react.framework.core;

import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPSDKUtil {
    public static String addCommonParams(String url, Map<String, Object> commonParams) {
        if (commonParams == null || commonParams.size() == 0) {
            return url;
        }
        StringBuilder newUrl = new StringBuilder(url);
        // The joiner depends on whether the URL already has a query: /a with {k=1} becomes /a?k=1,
        // while /a?x=2 becomes /a?x=2&k=1. A URL ending in ? still gets &, giving /a?&k=1.
        if (newUrl.toString().indexOf('?') < 0) {
            newUrl.append('?');
        } else {
            newUrl.append('&');
        }
        List<Pair<String,String>> keyValuePairs = new ArrayList();
        for (Map.Entry<String, Object> entry : commonParams.entrySet()) {
            // Every value passes through String.valueOf, so a null value is sent as the text null
            // instead of being left empty by NetworkUtils.format.
            keyValuePairs.add(new Pair<String,String>(entry.getKey(), String.valueOf(entry.getValue())));
        }
        newUrl.append(NetworkUtils.format(keyValuePairs, "UTF-8"));
        return newUrl.toString();
    }

    public static boolean signHttpPostRequest(String url, Map<String, String> httpHeaders, String content) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // A null header map is replaced with a new empty one for POST, so signing still proceeds,
        // but the caller holds no reference to it.
        if (httpHeaders == null) httpHeaders = new HashMap();
        Map commonParams = BRNManager.newInstance().getCommonParams();
        String urlWithCommonParams = GPSDKUtil.addCommonParams(url, commonParams);
        try {
            Method getMethod = Class.forName("com.bytedance.gameprotect.GameProtect").getMethod("signHttpPostRequest", String.class, Map.class, byte[].class);
            // invoke is given a null target, so the looked-up signing method must be static. The
            // body is passed as its UTF-8 bytes.
            return (boolean) getMethod.invoke(null, urlWithCommonParams, httpHeaders, content.getBytes("utf-8"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    public static boolean signHttpGetRequest(String url, Map<String, String> httpHeaders) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Unlike the POST variant, a null header map makes GET signing return false without
        // attempting it.
        if (httpHeaders == null) return false;
        Map commonParams = BRNManager.newInstance().getCommonParams();
        String urlWithCommonParams = GPSDKUtil.addCommonParams(url, commonParams);
        try {
            Method getMethod = Class.forName("com.bytedance.gameprotect.GameProtect").getMethod("signHttpGetRequest", String.class, Map.class);
            return (boolean) getMethod.invoke(null, urlWithCommonParams, httpHeaders);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the throw.
        // At runtime the erased cast does nothing, and a checked exception such as
        // InvocationTargetException propagates as is.
        throw (T) e;
    }

}
