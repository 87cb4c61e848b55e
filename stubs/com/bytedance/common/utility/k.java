// Stand-in for the maker's network utility (not served): the network client the analytics SDK
// sends through, set once with setDefault.
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class k {
    private static volatile k sDefault;

    public static void setDefault(k client) {
        sDefault = client;
    }

    public static k getDefault() {
        return sDefault;
    }

    public abstract String get(String url, Map<String, String> headers, a_2 extra);

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers, a_2 extra);

    public abstract String post(String url, byte[] body, Map<String, String> headers, a_2 extra);

    /** Extra request options. */
    public static class a_2 {
    }
}
