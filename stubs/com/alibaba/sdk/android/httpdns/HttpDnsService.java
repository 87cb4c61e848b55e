// Stand-in for the Aliyun HTTP-DNS client's service (not served by any registry). No HTTP-DNS
// server is reached: hosts resolve through the system resolver. It keeps the client's behaviour
// around that: the async lookups answer from the cache and resolve in the background on a miss,
// entries expire after the system resolver's cache time (or never, for hosts with a fixed IP),
// passed through the TTL hook; expired entries are still answered when the settings allow it;
// probed hosts have their addresses ordered by TCP connect time; with IP caching on, results
// are kept in the app's preferences across restarts.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private static final class Entry {
        final String[] ips;
        final long expiresAt;

        Entry(String[] ips, long expiresAt) {
            this.ips = ips;
            this.expiresAt = expiresAt;
        }
    }

    private final InitConfig config;
    private final SharedPreferences prefs;
    private final Map<String, Entry> cache = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "httpdns");
        thread.setDaemon(true);
        return thread;
    });
    private boolean httpsEnabled;
    private boolean logEnabled;
    private ILogger logger;

    HttpDnsService(Context context, String accountId, InitConfig config) {
        this.config = config;
        this.httpsEnabled = config.enableHttps;
        this.prefs = context.getSharedPreferences("httpdns_" + accountId, Context.MODE_PRIVATE);
        if (config.enableCacheIp) {
            for (Map.Entry<String, ?> saved : prefs.getAll().entrySet()) {
                String[] parts = String.valueOf(saved.getValue()).split(";");
                cache.put(saved.getKey(), new Entry(parts[0].split(","), Long.parseLong(parts[1])));
            }
        }
    }

    public void setHTTPSRequestEnabled(boolean enabled) {
        httpsEnabled = enabled;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    private void log(String msg) {
        if (logEnabled && logger != null) {
            logger.log(msg);
        }
    }

    public void setPreResolveHosts(ArrayList<String> hosts, RequestIpType type) {
        for (String host : hosts) {
            if (type != RequestIpType.v6) {
                resolveLater(host, RequestIpType.v4);
            }
            if (type == RequestIpType.v6 || type == RequestIpType.both) {
                resolveLater(host, RequestIpType.v6);
            }
        }
    }

    public String getIpByHostAsync(String host) {
        String[] ips = getIpsByHostAsync(host);
        return ips.length > 0 ? ips[0] : null;
    }

    public String[] getIpsByHostAsync(String host) {
        return lookup(host, RequestIpType.v4);
    }

    public String getIPv6ByHostAsync(String host) {
        String[] ips = getIPv6sByHostAsync(host);
        return ips.length > 0 ? ips[0] : null;
    }

    public String[] getIPv6sByHostAsync(String host) {
        return lookup(host, RequestIpType.v6);
    }

    private static String key(String host, RequestIpType type) {
        return host + "|" + type;
    }

    private String[] lookup(String host, RequestIpType type) {
        if (TextUtils.isEmpty(host)) {
            return new String[0];
        }
        Entry entry;
        synchronized (cache) {
            entry = cache.get(key(host, type));
        }
        if (entry != null && System.currentTimeMillis() < entry.expiresAt) {
            return entry.ips;
        }
        resolveLater(host, type);
        if (entry != null && config.enableExpiredIp) {
            log("expired result used for " + host);
            return entry.ips;
        }
        return new String[0];
    }

    private void resolveLater(String host, RequestIpType type) {
        worker.execute(() -> resolve(host, type));
    }

    /** The JVM resolver's positive cache time in seconds; 30 when the security property is unset. */
    private static int systemTtl() {
        try {
            int ttl = Integer.parseInt(Security.getProperty("networkaddress.cache.ttl"));
            return ttl >= 0 ? ttl : Integer.MAX_VALUE;
        } catch (RuntimeException e) {
            return 30;
        }
    }

    private void resolve(String host, RequestIpType type) {
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (type == RequestIpType.v6 ? address instanceof Inet6Address : address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            log("resolve " + host + " failed: " + e);
            return;
        }
        for (IPProbeItem item : config.ipProbeItems) {
            if (host.equals(item.getHostName())) {
                ips = probe(ips, item.getPort());
            }
        }
        int ttl = systemTtl();
        if (config.cacheTtlChanger != null) {
            ttl = config.cacheTtlChanger.changeCacheTtl(host, type, ttl);
        }
        long expiresAt = config.hostsWithFixedIp.contains(host) || ttl == Integer.MAX_VALUE
                ? Long.MAX_VALUE : System.currentTimeMillis() + ttl * 1000L;
        Entry entry = new Entry(ips.toArray(new String[0]), expiresAt);
        synchronized (cache) {
            cache.put(key(host, type), entry);
        }
        if (config.enableCacheIp && !ips.isEmpty()) {
            prefs.edit().putString(key(host, type), TextUtils.join(",", ips) + ";" + expiresAt).apply();
        }
        log("resolved " + host + " " + type + " " + ips + " ttl " + ttl + (httpsEnabled ? " (https)" : ""));
    }

    /** Orders the addresses by TCP connect time on the port; those that refuse or time out go last. */
    private List<String> probe(List<String> ips, int port) {
        Map<String, Long> times = new HashMap<>();
        for (String ip : ips) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, port), config.timeout);
                times.put(ip, System.nanoTime() - start);
            } catch (Exception e) {
                times.put(ip, Long.MAX_VALUE);
            }
        }
        List<String> sorted = new ArrayList<>(ips);
        Collections.sort(sorted, (a, b) -> Long.compare(times.get(a), times.get(b)));
        return sorted;
    }
}
