// Stand-in for the Aliyun HTTP-DNS client's TTL hook (not served by any registry).
package com.alibaba.sdk.android.httpdns;

public interface CacheTtlChanger {
    int changeCacheTtl(String host, RequestIpType type, int ttl);
}
