package com.bytedance.ttgame.rn.api;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.ttgame.rn.network.GumihoCalls;

import java.util.Map;

import org.json.JSONObject;

/**
 * The activities backend's endpoints, under BRNManager's gumiho host. Each request is a POST of
 * the params as JSON with the common params in the query, sent through the host's client
 * (BRNManager.requestNetwork); null when no host client is set.
 */
public class IRnApi {
    public static final String COMMON_BUNDLE = "gumiho/api/common_bundle";
    public static final String ACTIVITY_LIST_V1 = "gumiho/api/activity/list";
    public static final String ACTIVITY_LIST_V2 = "gumiho/api/activity/list_v2";
    public static final String GECKO_PACKAGE = "gumiho/api/gecko/packages";
    public static final String KV_CONFIG = "gumiho/api/kv_config";
    public static final String RULE_LIST = "gumiho/api/rule/list";
    public static final String NOTIFY_LIST = "gumiho/api/notify/list";
    public static final String FISSION_URL = "gumiho/api/fission/url";

    private static <T> GumihoCalls<T> post(String path, Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz) {
        String host = BRNManager.newInstance().getGumihoHost();
        if (host == null) {
            return null;
        }
        String url = host.endsWith("/") ? host + path : host + "/" + path;
        return requestNetwork(true, false, url, null, null, commonParams, clazz, null, null, new JSONObject(params).toString(), true);
    }

    public static <T> GumihoCalls<T> requestNetwork(boolean isPost, boolean isForm, String url, Map<String, Object> queryParams,
                                                    Map<String, String> bodyParams, Map<String, Object> commonParams, Class<T> clazz,
                                                    Object requestBody, Map<String, String> headers, String content, boolean isCommonParams) {
        return BRNManager.newInstance().requestNetwork(isPost, isForm, url, queryParams, bodyParams, commonParams, clazz,
                requestBody, headers, content, true, isCommonParams);
    }

    public static <T> GumihoCalls<T> requestCommonBundle(Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz) {
        return post(COMMON_BUNDLE, params, commonParams, clazz);
    }

    public static <T> GumihoCalls<T> requestActivityListV1(Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz) {
        return post(ACTIVITY_LIST_V1, params, commonParams, clazz);
    }

    public static <T> GumihoCalls<T> requestActivityListV2(Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz) {
        return post(ACTIVITY_LIST_V2, params, commonParams, clazz);
    }

    public static <T> GumihoCalls<T> requestGeckoPackage(Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz) {
        return post(GECKO_PACKAGE, params, commonParams, clazz);
    }

    public static <T> GumihoCalls<T> requestKVConfig(Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz) {
        return post(KV_CONFIG, params, commonParams, clazz);
    }

    public static <T> GumihoCalls<T> requestRuleList(Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz) {
        return post(RULE_LIST, params, commonParams, clazz);
    }

    public static <T> GumihoCalls<T> requestNotifyList(Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz) {
        return post(NOTIFY_LIST, params, commonParams, clazz);
    }

    public static <T> GumihoCalls<T> requestFissionUrl(Map<String, ?> params, Map<String, Object> commonParams, Class<T> clazz, boolean isPost) {
        return post(FISSION_URL, params, commonParams, clazz);
    }
}
