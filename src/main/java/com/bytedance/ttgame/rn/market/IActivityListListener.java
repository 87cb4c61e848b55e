/*
 * Callback that receives either a raw result map or an error message.
 */
package com.bytedance.ttgame.rn.market;

import java.util.Map;

public interface IActivityListListener {
    void onSuccess(Map data);
    void onFailed(String errorMsg);
}
