package com.bytedance.ttgame.module.rn.listener;

import java.util.List;

/**
 * 查询活动红点回调
 *
 */
public interface GumihoNotifyListener {
    /**
     * 成功的回调
     * @param activityNotifyList 活动列表
     */
    void onSuccess(List<ActivityNotify> activityNotifyList);

    /**
     * 失败的回调
     */
    void onFailed();
}
