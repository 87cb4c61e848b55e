/*
 * Callback interface that GameRTC's constructor adapts engine events onto. Every engine enum
 * arrives here as an int taken from value(), getValue() or, for the log level, ordinal(), so
 * implementations compare against those numeric codes.
 */
package com.weltara.sdk.rtc;

import org.json.JSONObject;

public interface GameRTCEventHandler
{
    void onJoinRoomResult(String roomId, String userId, int errorCode, boolean isRejoin, int elapsed);
    void onLeaveRoom(String roomId);
    void onUserJoined(String roomId, String userId);
    void onUserLeave(String roomId, String userId, int reason);
    void onMicrophoneEnabled(String roomId, String reason, boolean enable);
    void onAudioSendEnabled(String roomId, String reason, boolean enable);
    void onSpeakerphoneEnabled(String roomId, String reason, boolean enable);
    /**
     * userNames and volumes both come from the same engine volume-info object.
     */
    void onAudioVolumeIndication(String roomId, String[] userNames, int[] volumes, int totalVolume);
    void onConnectionStateChanged(int connectionState);
    void onNetworkQuality(String roomId, String userId, int txQuality, int rxQuality);
    void onLogReport(String roomId, JSONObject result);
    void onEngineWarning(int warn);
    void onRoomWarning(String roomId, int warn);
    void onRoomError(String roomId, int err);
    void onLoggerMessage(int logLevel, String msg, Throwable error);
    void onAudioPlaybackDeviceChanged(int device);
}
