package com.bytedance.ttgame.module.rn.listener;

public interface GumihoWindowListener {
    void onWindowClosed(boolean status);
}
