// Stand-in for the HTTP-DNS client's host-app settings interface (not served by any registry).
package com.zalretra.httpdns;

import android.content.Context;

public interface IHttpDnsDepend {
    Context getContext();

    String getAppId();

    String getHttpdnsAccountID();

    boolean isTemporaryAuthentication();

    long getHttpdnsTemporaryKeyTimeStamp();

    String getHttpdnsSecretKey();

    String[] getPreloadDomains();
}
