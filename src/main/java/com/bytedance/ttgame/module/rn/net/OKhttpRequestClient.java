/*
 * Holds one shared OkHttpClient and turns request options into an OkHttp Request. getInstance
 * creates the instance on first use and sets up its client. request chooses form POST, JSON POST
 * or GET from isPost, kFormUrlEncoded and isCommonParams. addCommonParams appends a parameter map
 * to a URL's query string on the common-parameter paths.
 */
package com.bytedance.ttgame.module.rn.net;

import android.util.Pair;

import com.bytedance.react.framework.core.NetworkUtils;
import com.bytedance.react.framework.core.BRNManager;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OKhttpRequestClient {
    private OkHttpClient client;
    /**
     * Created lazily by getInstance, which runs initClient, so getClient is non-null after the
     * first getInstance call.
     */
    private static OKhttpRequestClient mOKhttpRequestClient;

    public static OKhttpRequestClient getInstance() {
        if (mOKhttpRequestClient == null) {
            mOKhttpRequestClient = new OKhttpRequestClient();
            mOKhttpRequestClient.initClient();
        }
        return mOKhttpRequestClient;
    }

    /**
     * Both timeouts are 300000 ms, which is five minutes.
     */
    private void initClient() {
        // uses the platform's default certificate and hostname checks
        client = new OkHttpClient.Builder()
                .connectTimeout(300000, TimeUnit.MILLISECONDS)
                .readTimeout(300000, TimeUnit.MILLISECONDS)
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static class TrustAllCerts implements X509TrustManager {
        public TrustAllCerts() {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Every branch applies the headers from headerMap. Without common params, a form POST takes
     * its fields from bodyParam, and a GET with kFormUrlEncoded false adds queryParam and then
     * paramsMap as query parameters. With common params, the params go into the URL for every
     * method and queryParam is never read. A non-common POST that isn't form-encoded, or a
     * non-common GET with kFormUrlEncoded set, returns null.
     */
    public Request request(boolean isPost, final boolean kFormUrlEncoded, String requestUrl, Map<String, Object> queryParam, Map<String, String> bodyParam, Map<String, Object> paramsMap,Object requestbody, Map<String, String> headerMap,String content,boolean isHeaderParams,boolean isCommonParams) {

        Request request = null;

        Headers.Builder builder = new Headers.Builder();
        if (headerMap != null && headerMap.size() > 0) {

            Set<String> keySet = headerMap.keySet();
            //循环往builder里面添加header
            for (String key : keySet) {
                builder.add(key, headerMap.get(key));
            }
        }



        if (!isCommonParams) {
            if (isPost) {
                if (kFormUrlEncoded) {        // kFormUrlEncoded 类型的post请求
                    FormBody.Builder bb = new FormBody.Builder();
                    request = new Request.Builder().url(requestUrl).headers(builder.build()).build();
                    FormBody formBody = (FormBody) request.body();
                    Map<String, String> bodyRes = new HashMap<>();
                    // bodyParam and each of its values must be non-null, since toString is called
                    // on every value.
                    for (Map.Entry<String, String> entry : bodyParam.entrySet()) {
                        bb.add(String.valueOf(entry.getKey()), entry.getValue().toString());
                    }

                    formBody = bb.build();
                    request = request.newBuilder().post(formBody).build();
                }
            }
            else if (!kFormUrlEncoded) {
                // GET 查询带参数
                HttpUrl.Builder httpBuilder = HttpUrl.parse(requestUrl).newBuilder();
                if (queryParam!= null) {
                    for (String key : queryParam.keySet()) {
                        httpBuilder.addQueryParameter(key, String.valueOf(queryParam.get(key)));
                    }
                }

                // 添加通用参数
                if (paramsMap != null && paramsMap.size() > 0) {
                    for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                        httpBuilder.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }

                HttpUrl httpUrl = httpBuilder.build();
                request = (new Request.Builder()).url(httpUrl).headers(builder.build()).build().newBuilder().get().build();
            }
        }

        else {

            // BRNManager's common params are used only when the caller passes null. An empty map
            // passed in is kept and adds nothing.
            if (paramsMap == null) {
                paramsMap = BRNManager.newInstance().getCommonParams();
            }
            if (isPost) {
                if (kFormUrlEncoded) {        // kFormUrlEncoded 类型的post请求

                    //POST 请求拼接公参
                    requestUrl = addCommonParams(requestUrl, paramsMap);

                    FormBody.Builder bb = new FormBody.Builder();
                    request = new Request.Builder().url(requestUrl).headers(builder.build()).build();
                    FormBody formBody = (FormBody) request.body();
                    for (Map.Entry<String, String> entry : bodyParam.entrySet()) {
                        bb.add(String.valueOf(entry.getKey()), entry.getValue().toString());
                    }

                    formBody = bb.build();
                    request = request.newBuilder().post(formBody).build();
                }
                else {        // kJSON 类型的post请求

                    //POST 请求拼接公参
                    requestUrl = addCommonParams(requestUrl, paramsMap);
                    // On this path content becomes the UTF-8 JSON body and bodyParam is ignored.
                    request = new Request.Builder().url(requestUrl).headers(builder.build()).build();
                    // post请求，使用json传递参数
                    RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
                    // 定义请求数据
                    request = request.newBuilder().post(jsonBody).build();
                }
            }
            else {
                //GET 请求拼接公参
                request = (new Request.Builder()).url(addCommonParams(requestUrl, paramsMap)).headers(builder.build()).build();
                request = request.newBuilder().get().build();
            }
        }
        return request;

    }

    /**
     * A null or empty map returns url unchanged. Otherwise String.valueOf turns a null value into
     * "null", and pairs keep the map's iteration order.
     */
    public static String addCommonParams(String url, Map<String, Object> params) {
        if (params != null && params.size() != 0) {
            StringBuilder urlBuilder = new StringBuilder(url);
            if (urlBuilder.toString().indexOf(63) < 0) {
                urlBuilder.append("?");
            } else {
                urlBuilder.append("&");
            }
            List<Pair<String, String>> nameValuePairs = new ArrayList(params.size());
            Iterator iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry) iterator.next();
                Pair<String, String> pair = new Pair(entry.getKey(), String.valueOf(entry.getValue()));
                nameValuePairs.add(pair);
            }
            urlBuilder.append(NetworkUtils.format(nameValuePairs, "UTF-8"));
            url = urlBuilder.toString();
        }

        return url;
    }
}
