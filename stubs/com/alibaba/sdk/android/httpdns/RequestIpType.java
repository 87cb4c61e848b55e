// Stand-in for the Aliyun HTTP-DNS client's address family choice (not served by any registry).
package com.alibaba.sdk.android.httpdns;

public enum RequestIpType {
    v4,
    v6,
    both,
    auto
}
