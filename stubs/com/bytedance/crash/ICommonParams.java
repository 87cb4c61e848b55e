// Stand-in for the maker's crash SDK (Npth, not served): the fields every report carries, given to Npth.init.
package com.bytedance.crash;

import java.util.Map;

public interface ICommonParams {
    Map<String, Object> getCommonParams();

    String getDeviceId();

    String getUserId();
}
