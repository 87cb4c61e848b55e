/*
 * Holds one user's microphone state in a game room, along with the room type, the send mode and
 * whether the user is in the same team room. Public fields are set once by the constructor, and a
 * private factory builds an instance from raw integer codes by mapping them to the enum types.
 */
package com.ss.bytertc.engine.data;

import com.ss.bytertc.engine.type.GameRoomType;

public class GameRoomUserMicInfo {
    public enum GameSendMode {
        GAME_SEND_MODE_UNDEFINED(0),
        GAME_SEND_MODE_TEAM(1),
        GAME_SEND_MODE_WORLD(2);

        private int value;
        GameSendMode(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }


        /**
         * Does a linear scan over the constants and returns null for any id without a match, so
         * fromId(3) yields null rather than throwing.
         */
        public static GameSendMode fromId(int id) {
            for (GameSendMode item: GameSendMode.values()) {
                if (item.value() == id) {
                    return item;
                }
            }
            return null;
        }
    }

    public GameRoomUserMicInfo(String userId, boolean microphoneEnabled, GameRoomType gameRoomType, GameSendMode sendMode, boolean isSameTeamRoom) {
        this.userId = userId;
        this.microphoneEnabled = microphoneEnabled;
        this.gameRoomType = gameRoomType;
        this.gameSendMode = sendMode;
        this.isSameTeamRoom = isSameTeamRoom;
    }

    public String userId;
    public boolean microphoneEnabled;
    public GameRoomType gameRoomType;
    public GameSendMode gameSendMode;
    public boolean isSameTeamRoom;

    private static GameRoomUserMicInfo create(String userId, boolean microphoneEnabled, int gameRoomType, int sendMode, boolean isSameTeamRoom) {
        // Only code 0 maps to TEAM. Every other value, such as 1 or -5, falls through to WORLD.
        GameRoomType type = gameRoomType == 0
                ? GameRoomType.TEAM : GameRoomType.WORLD;
        // A sendMode outside 0–2 leaves gameSendMode null through fromId.
        return new GameRoomUserMicInfo(userId, microphoneEnabled, type, GameSendMode.fromId(sendMode), isSameTeamRoom);
    }
}
