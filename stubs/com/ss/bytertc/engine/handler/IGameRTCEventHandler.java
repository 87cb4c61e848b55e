// Stand-in for the game RTC engine's event handler (not served by any registry): the callbacks
// and code types the engine reports through.
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.utils.LogUtil;

import org.json.JSONObject;

public interface IGameRTCEventHandler {
    enum JoinRoomErrorCode {
        JOIN_ROOM_SUCCESS(0), JOIN_ROOM_INVALID_PARAMETER(-1);
        private final int value;
        JoinRoomErrorCode(int value) { this.value = value; }
        public int value() { return value; }
    }

    enum UserLeaveReasonType {
        USER_LEAVE_REASON_QUIT(0), USER_LEAVE_REASON_DROPPED(1);
        private final int value;
        UserLeaveReasonType(int value) { this.value = value; }
        public int value() { return value; }
    }

    class AudioVolumeInfoArray {
        public String[] userNames;
        public int[] volumes;
    }

    enum ConnectionState {
        CONNECTION_STATE_DISCONNECTED(1), CONNECTION_STATE_CONNECTING(2), CONNECTION_STATE_CONNECTED(3);
        private final int value;
        ConnectionState(int value) { this.value = value; }
        public int value() { return value; }
    }

    enum NetworkQuality {
        NETWORK_QUALITY_UNKNOWN(0), NETWORK_QUALITY_EXCELLENT(1);
        private final int value;
        NetworkQuality(int value) { this.value = value; }
        public int value() { return value; }
    }

    enum EngineWarnCode {
        ENGINE_WARN_NO_MICROPHONE_PERMISSION(-5002);
        private final int value;
        EngineWarnCode(int value) { this.value = value; }
        public int value() { return value; }
    }

    enum RoomWarnCode {
        ROOM_WARN_NOT_IN_ROOM(-2001);
        private final int value;
        RoomWarnCode(int value) { this.value = value; }
        public int value() { return value; }
    }

    enum RoomErrorCode {
        ROOM_ERROR_INVALID_TOKEN(-1000);
        private final int value;
        RoomErrorCode(int value) { this.value = value; }
        public int value() { return value; }
    }

    enum AudioPlaybackDevice {
        AUDIO_PLAYBACK_DEVICE_HEADSET(1), AUDIO_PLAYBACK_DEVICE_EARPIECE(2), AUDIO_PLAYBACK_DEVICE_SPEAKERPHONE(3);
        private final int value;
        AudioPlaybackDevice(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    void onJoinRoomResult(String roomId, String userId, JoinRoomErrorCode errorCode, boolean isRejoin, int elapsed);
    void onLeaveRoom(String roomId);
    void onUserJoined(String roomId, String userId);
    void onUserLeave(String roomId, String userId, UserLeaveReasonType reason);
    void onMicrophoneEnabled(String roomId, String userId, boolean enable);
    void onAudioSendEnabled(String roomId, String userId, boolean enable);
    void onSpeakerphoneEnabled(String roomId, String userId, boolean enable);
    void onAudioVolumeIndication(String roomId, AudioVolumeInfoArray volumes, int totalVolume);
    void onConnectionStateChanged(ConnectionState state);
    void onNetworkQuality(String roomId, String userId, NetworkQuality txQuality, NetworkQuality rxQuality);
    void onLogReport(String roomId, JSONObject result);
    void onEngineWarning(EngineWarnCode warn);
    void onRoomWarning(String roomId, RoomWarnCode warn);
    void onRoomError(String roomId, RoomErrorCode err);
    void onLoggerMessage(LogUtil.LogLevel logLevel, String msg, Throwable error);
    void onAudioPlaybackDeviceChanged(AudioPlaybackDevice device);
}
