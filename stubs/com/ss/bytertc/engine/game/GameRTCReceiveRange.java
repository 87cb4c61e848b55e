// Stand-in for the game RTC engine's range-audio receive range (not served by any registry).
package com.ss.bytertc.engine.game;

public class GameRTCReceiveRange {
    public final int min;
    public final int max;

    public GameRTCReceiveRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
