// Stand-in for the Aliyun HTTP-DNS client's probe setting (not served by any registry): the
// addresses of this host are ordered by how fast they accept a TCP connection on this port.
package com.alibaba.sdk.android.httpdns.probe;

public class IPProbeItem {
    private final String hostName;
    private final int port;

    public IPProbeItem(String hostName, int port) {
        this.hostName = hostName;
        this.port = port;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }
}
