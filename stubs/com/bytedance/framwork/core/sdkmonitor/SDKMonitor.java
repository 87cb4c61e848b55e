// Stand-in for the maker's SDK monitor (not served): the source of the params every monitor event
// carries.
package com.bytedance.framwork.core.sdkmonitor;

import java.util.Map;

public class SDKMonitor {
    public interface c_2 {
        Map<String, String> getCommonParams();

        String getSessionId();
    }
}
