// Stand-in for the game RTC engine's player position (not served by any registry).
package com.ss.bytertc.engine.game;

public class GameRTCPositionInfo {
    public final int x;
    public final int y;
    public final int z;

    public GameRTCPositionInfo(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
