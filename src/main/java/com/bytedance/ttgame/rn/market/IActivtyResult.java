/*
 * Callback that delivers a single Scene value as its result.
 */
package com.bytedance.ttgame.rn.market;

import com.bytedance.ttgame.rn.model.Scene;

public interface IActivtyResult {
    /**
     * 结果返回
     */
    void onResult(Scene data);
}
