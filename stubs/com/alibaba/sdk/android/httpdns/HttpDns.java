// Stand-in for the Aliyun HTTP-DNS client's entry point (not served by any registry): one
// service per account, made with the settings registered for it by InitConfig.Builder.buildFor.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpDns {
    private static final Map<String, HttpDnsService> sServices = new HashMap<>();

    public static synchronized HttpDnsService getService(Context context, String accountId, String secretKey) {
        HttpDnsService service = sServices.get(accountId);
        if (service == null) {
            service = new HttpDnsService(context, accountId, InitConfig.forAccount(accountId));
            sServices.put(accountId, service);
        }
        return service;
    }
}
