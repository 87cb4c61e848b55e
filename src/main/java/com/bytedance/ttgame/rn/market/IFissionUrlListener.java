package com.bytedance.ttgame.rn.market;

public interface IFissionUrlListener {
    void onSuccess(String url);

    void onFailed(String error);
}
