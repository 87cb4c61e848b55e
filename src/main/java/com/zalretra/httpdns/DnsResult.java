/*
 * Serializable record of one host's DNS lookup: IPv4 and IPv6 address lists, source, ttl, rtt and
 * cip. Every field starts non-null, and toString gives a one-line summary.
 */
package com.zalretra.httpdns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DnsResult implements Serializable {
    public String host = "";
    public List<String> ipv4List = new ArrayList<String>();
    public List<String> ipv6List = new ArrayList<String>();
    public Source source = Source.HTTPDNS_CACHE;
    public long ttl = 0;
    public long rtt = 0;
    public String cip = "";

    @Override
    public String toString() {
        return "host : " + host + ", ipv4 list : " + ipv4List + ", ipv6 list : " + ipv6List + ", source : " + source +
            ", ttl : " + ttl + ", rtt : " + rtt + ", cip : " + cip;
    }
}
