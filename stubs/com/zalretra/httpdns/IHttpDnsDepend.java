/*
 * Stand-in: the host-side settings interface of the HTTP-DNS SDK (outside code, not in the
 * checkout); members as HadesHttpDnsDepend implements them.
 */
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
