// Stand-in for the game RTC engine's room type (not served by any registry): the two kinds of
// game voice room.
package com.ss.bytertc.engine.type;

public enum GameRoomType {
    TEAM,
    WORLD
}
