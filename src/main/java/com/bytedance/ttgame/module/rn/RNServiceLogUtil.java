package com.bytedance.ttgame.module.rn;

import com.bytedance.react.framework.core.RNLogUtil;

/**
 * Stage logs of RNBaseServiceModule's calls: begin, end or error of a call.
 */
public class RNServiceLogUtil {
    public static void reportBegin(String method, String params) {
        RNLogUtil.reportLog("rn_service", "begin", method + " " + params);
    }

    public static void reportEnd(String method, String result) {
        RNLogUtil.reportLog("rn_service", "end", method + " " + result);
    }

    public static void reportError(String method, String params, String error) {
        RNLogUtil.reportLog("rn_service", "error", method + " " + params + " " + error);
    }
}
