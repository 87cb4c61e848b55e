// Stand-in for the HTTP-DNS client the downloader resolves through (not served by any registry).
// No HTTP-DNS server is reached: hosts resolve through the system resolver, and each result is
// kept for the system resolver's cache time and answered from the cache until then. The host
// app's preload domains are resolved as soon as its settings arrive.
package com.zalretra.httpdns;

import android.os.SystemClock;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

public class HttpDns {
    private static final HttpDns sInstance = new HttpDns();

    private final Map<String, DnsResult> cache = new HashMap<>();
    private final Map<String, Long> expiresAt = new HashMap<>();
    private IHttpDnsDepend depend;
    private String domain;

    public static HttpDns getService() {
        return sInstance;
    }

    public void setHttpDnsDepend(IHttpDnsDepend depend) {
        this.depend = depend;
        final String[] domains = depend.getPreloadDomains();
        if (domains != null && domains.length > 0) {
            Thread preload = new Thread(() -> {
                for (String host : domains) {
                    getHttpDnsResultForHostSyncBlock(host);
                }
            }, "httpdns-preload");
            preload.setDaemon(true);
            preload.start();
        }
    }

    /** The HTTP-DNS server's domain; kept, as no such server is reached here. */
    public void setHttpDnsDomain(String domain) {
        this.domain = domain;
    }

    private static int systemTtl() {
        try {
            int ttl = Integer.parseInt(Security.getProperty("networkaddress.cache.ttl"));
            return ttl >= 0 ? ttl : Integer.MAX_VALUE;
        } catch (RuntimeException e) {
            return 30;
        }
    }

    /** Blocks until the host is resolved; null when it cannot be resolved. */
    public DnsResult getHttpDnsResultForHostSyncBlock(String host) {
        synchronized (cache) {
            DnsResult cached = cache.get(host);
            if (cached != null && System.currentTimeMillis() < expiresAt.get(host)) {
                DnsResult copy = new DnsResult();
                copy.host = cached.host;
                copy.ipv4List.addAll(cached.ipv4List);
                copy.ipv6List.addAll(cached.ipv6List);
                copy.source = Source.HTTPDNS_CACHE;
                copy.ttl = cached.ttl;
                copy.rtt = 0;
                return copy;
            }
        }
        DnsResult result = new DnsResult();
        result.host = host;
        long start = SystemClock.elapsedRealtime();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet6Address) {
                    result.ipv6List.add(address.getHostAddress());
                } else if (address instanceof Inet4Address) {
                    result.ipv4List.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            return null;
        }
        result.rtt = SystemClock.elapsedRealtime() - start;
        result.ttl = systemTtl();
        result.source = Source.LOCAL_DNS;
        synchronized (cache) {
            cache.put(host, result);
            expiresAt.put(host, result.ttl == Integer.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + result.ttl * 1000L);
        }
        return result;
    }
}
