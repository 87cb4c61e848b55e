package com.bytedance.frameworks.gpm.selvilio;

import android.content.Context;

/**
 * One device vendor's performance and thermal adapter. SelviLio.getInstance picks one by brand.
 */
public interface ISelviLio {
    String getVersion();

    void init(Context context, SelviLioCallback callback);

    boolean isSupported();

    void registerCallback(SelviLioCallback callback);

    void setCoreThreadID(int tid);

    void setNonCoreThreadId(int tid);

    void startScene(int state);

    void startGame();

    void endGame();

    void getSystemStatus();

    void updateBespokeStatus(String status);

    void setNetworkLatency(int latency);

    void setNumberOfPlayersOnScreen(int number);

    void setResolutionLevel(int level);

    void setQualityLevel(int level);

    void setTargetFPS(int fps);
}
