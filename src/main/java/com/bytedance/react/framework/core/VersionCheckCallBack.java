package com.bytedance.react.framework.core;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the locally installed bundles, one map each (module name and version).
 */
public interface VersionCheckCallBack {
    void onResult(List<HashMap<String, String>> list);
}
