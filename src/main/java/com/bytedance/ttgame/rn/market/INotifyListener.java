package com.bytedance.ttgame.rn.market;

import com.bytedance.ttgame.rn.model.NofitfyResponse;

import java.util.List;

public interface INotifyListener {
    void onSuccess(List<NofitfyResponse.NotifyData> notifyDataList);

    void onFailed(String error);
}
