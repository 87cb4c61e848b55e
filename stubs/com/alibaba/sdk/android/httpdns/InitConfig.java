// Stand-in for the Aliyun HTTP-DNS client's settings (not served by any registry): a builder
// whose buildFor registers the settings for one account, which HttpDns.getService then uses.
package com.alibaba.sdk.android.httpdns;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitConfig {
    private static final Map<String, InitConfig> sConfigs = new HashMap<>();

    String region;
    boolean enableHttps;
    int timeout = 2000;
    boolean enableCacheIp;
    boolean enableExpiredIp;
    List<IPProbeItem> ipProbeItems = new ArrayList<>();
    CacheTtlChanger cacheTtlChanger;
    List<String> hostsWithFixedIp = new ArrayList<>();

    static synchronized InitConfig forAccount(String accountId) {
        InitConfig config = sConfigs.get(accountId);
        return config != null ? config : new InitConfig();
    }

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setRegion(String region) {
            config.region = region;
            return this;
        }

        public Builder setEnableHttps(boolean enable) {
            config.enableHttps = enable;
            return this;
        }

        public Builder setTimeout(int timeoutMs) {
            config.timeout = timeoutMs;
            return this;
        }

        public Builder setEnableCacheIp(boolean enable) {
            config.enableCacheIp = enable;
            return this;
        }

        public Builder setEnableExpiredIp(boolean enable) {
            config.enableExpiredIp = enable;
            return this;
        }

        public Builder setIpProbeItems(List<IPProbeItem> items) {
            config.ipProbeItems = new ArrayList<>(items);
            return this;
        }

        public Builder configCacheTtlChanger(CacheTtlChanger changer) {
            config.cacheTtlChanger = changer;
            return this;
        }

        public Builder configHostWithFixedIp(List<String> hosts) {
            config.hostsWithFixedIp = new ArrayList<>(hosts);
            return this;
        }

        public InitConfig buildFor(String accountId) {
            synchronized (InitConfig.class) {
                sConfigs.put(accountId, config);
            }
            return config;
        }
    }
}
