package com.bytedance.frameworks.gpm.selvilio;

import android.content.Context;

/**
 * The fallback for unmatched brands. It reports unsupported and ignores every call, so callers
 * never receive null.
 */
public class SelviLioInstance {

    public SelviLioInstance(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public void getSystemStatus() {
    }

    public void gameStart() {
    }

    public void gameEnd() {
    }

    public void gameLoading(boolean gameLoading) {
    }

    public void gameBurst(boolean gameBurst) {
    }

    public void bindGoldCore(int pid) {
    }

    public void registerCallback(SelviLioCallback callback) {
    }
}
