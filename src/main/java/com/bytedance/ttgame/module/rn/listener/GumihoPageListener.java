package com.bytedance.ttgame.module.rn.listener;

public interface GumihoPageListener {
    void onPageCreated();

    void onWindowCreated(String windowId);

    void onFailed();
}
