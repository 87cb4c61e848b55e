/*
 * A success/failure callback: success delivers a list of string maps, and failure carries nothing.
 */
package com.bytedance.ttgame.module.rn.listener;

import java.util.List;
import java.util.Map;

public interface GumihoDataListener {
    void onSuccess(List<Map<String, String>> list);

    void onFailed();
}
