// Stand-in for the benchmark SDK's network request (not served by any registry): the path under
// the base URL, headers, method (0 GET, 1 POST) and body the SDK hands to its network worker.
package com.benchmark.network;

import java.util.Map;

public class ByteBenchRequest {
    public String mUrl;
    public Map<String, String> mHeaders;
    public int mHttpMethod;
    public String mRequestBody;
}
