/*
 * Stand-in for the HTTP-DNS SDK (outside code; its server cannot be had). It resolves through the
 * system resolver and reports the result as LOCALDNS, so callers get real addresses.
 */
package com.zalretra.httpdns;

import java.net.Inet6Address;
import java.net.InetAddress;

public class HttpDns {
    private static final HttpDns sService = new HttpDns();

    private IHttpDnsDepend mDepend;
    private String mDomain;

    public static HttpDns getService() {
        return sService;
    }

    public void setHttpDnsDepend(IHttpDnsDepend depend) {
        mDepend = depend;
    }

    public void setHttpDnsDomain(String domain) {
        mDomain = domain;
    }

    /**
     * Resolves host now; null when it cannot be resolved.
     */
    public DnsResult getHttpDnsResultForHostSyncBlock(String host) {
        long start = System.currentTimeMillis();
        try {
            DnsResult result = new DnsResult();
            result.host = host;
            for (InetAddress a : InetAddress.getAllByName(host)) {
                if (a instanceof Inet6Address) {
                    result.ipv6List.add(a.getHostAddress());
                } else {
                    result.ipv4List.add(a.getHostAddress());
                }
            }
            result.source = Source.LOCALDNS;
            result.rtt = System.currentTimeMillis() - start;
            return result;
        } catch (Throwable e) {
            return null;
        }
    }
}
