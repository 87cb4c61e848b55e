package com.bytedance.ttgame.rn.model;

public interface ResultCallback {
    void onSuccess(String result);

    void onFailed(int code);
}
