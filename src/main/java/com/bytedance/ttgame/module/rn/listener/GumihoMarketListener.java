/*
 * A one-method callback that delivers a single string result to its implementer.
 */
package com.bytedance.ttgame.module.rn.listener;

public interface GumihoMarketListener {
    void onMarketListGet(String s);
}
