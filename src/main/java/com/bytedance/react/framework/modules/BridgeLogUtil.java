package com.bytedance.react.framework.modules;

import com.bytedance.react.framework.core.RNLogUtil;

/**
 * Stage logs of the native-module calls JS makes: begin, end or error of "Module-method".
 */
public class BridgeLogUtil {
    public static void reportBegin(String method, String params) {
        RNLogUtil.reportLog("rn_bridge", "begin", method + " " + params);
    }

    public static void reportEnd(String method, String result) {
        RNLogUtil.reportLog("rn_bridge", "end", method + " " + result);
    }

    public static void reportError(String method, String params, String error) {
        RNLogUtil.reportLog("rn_bridge", "error", method + " " + params + " " + error);
    }
}
