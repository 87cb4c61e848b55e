// Stand-in for the game RTC engine's engine settings (not served by any registry).
package com.ss.bytertc.engine.game;

public class GameRTCEngineConfig {
    public String appId;
}
