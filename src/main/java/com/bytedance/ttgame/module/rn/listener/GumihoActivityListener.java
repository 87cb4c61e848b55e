/*
 * A one-method callback that receives a list of string-keyed string maps.
 */
package com.bytedance.ttgame.module.rn.listener;

import java.util.List;
import java.util.Map;

public interface GumihoActivityListener {
    void onMarketListGet(List<Map<String, String>> list);
}
