// Stand-in for the Aliyun HTTP-DNS client's logger hook (not served by any registry).
package com.alibaba.sdk.android.httpdns;

public interface ILogger {
    void log(String msg);
}
