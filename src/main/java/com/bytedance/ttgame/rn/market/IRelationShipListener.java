/*
 * Callback that delivers a list of Scene.MarketActivity entries in one call.
 */
package com.bytedance.ttgame.rn.market;

import com.bytedance.ttgame.rn.model.Scene;

import java.util.List;

public interface IRelationShipListener {
    void onRelationShipResult(List<Scene.MarketActivity> data);
}
