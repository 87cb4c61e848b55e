// Stand-in for the HTTP-DNS client's result origin (not served by any registry): from its cache,
// or freshly from the resolver.
package com.zalretra.httpdns;

public enum Source {
    HTTPDNS_CACHE,
    LOCAL_DNS
}
