// Stand-in for the game RTC engine's room settings (not served by any registry).
package com.ss.bytertc.engine.game;

public class GameRTCRoomConfig {
    public enum RoomType {
        RTC_ROOM_TEAM,
        RTC_ROOM_WORLD
    }

    public RoomType roomType = RoomType.RTC_ROOM_TEAM;
    public boolean enableRangeAudio;
    public boolean enableSpatialAudio;
    public int audioVolumeIndicationInterval;
}
