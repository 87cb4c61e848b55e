/*
 * Listener passed to BundlePullApi.getKVConfigWithCallback; it receives a single boolean result.
 */
package com.bytedance.ttgame.rn.window;

public  interface IRNKVListener {
    void onResult(boolean result);
}
