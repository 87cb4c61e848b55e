/*
 * Stand-in: where a DnsResult came from (HTTP-DNS SDK, outside code).
 */
package com.zalretra.httpdns;

public enum Source {
    HTTPDNS_CACHE,
    HTTPDNS,
    LOCALDNS
}
