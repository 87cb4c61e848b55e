/*
 * No-op implementation of ISelviLio, handed out by SelviLio when the device brand matches no
 * vendor adapter. isSupported answers false, getVersion returns an empty string and every other
 * method has an empty body. Callbacks given to init or registerCallback are never stored or
 * invoked, so code waiting for onSuccess gets no reply from this class.
 */
package com.bytedance.frameworks.gpm.selvilio;

import android.content.Context;

public class SelviLioInstance implements ISelviLio {

    /**
     * The context is accepted to match the constructor call in SelviLio and is not kept.
     */
    public SelviLioInstance(Context context) {
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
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

    @Override
    public void registerCallback(SelviLioCallback callback) {
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public void init(Context context, SelviLioCallback callback) {
    }

    @Override
    public void setCoreThreadID(int tid) {
    }

    @Override
    public void setNonCoreThreadId(int tid) {
    }

    @Override
    public void startScene(int state) {
    }

    @Override
    public void startGame() {
    }

    @Override
    public void endGame() {
    }

    @Override
    public void updateBespokeStatus(String status) {
    }

    @Override
    public void setNetworkLatency(int latency) {
    }

    @Override
    public void setNumberOfPlayersOnScreen(int number) {
    }

    @Override
    public void setResolutionLevel(int level) {
    }

    @Override
    public void setQualityLevel(int level) {
    }

    @Override
    public void setTargetFPS(int fps) {
    }
}
