// Stand-in for the benchmark SDK's network response (not served by any registry).
package com.benchmark.network;

public class ByteBenchResponse {
    public int mHttpCode;
}
