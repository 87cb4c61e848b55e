package com.bytedance.ttgame.module.crash;

import java.util.Map;

/** Told the outcome of each request of the crash module's network client ("success", "url"). */
public interface OnNetworkClientListener {
    void onFinished(Map<String, String> params);
}
