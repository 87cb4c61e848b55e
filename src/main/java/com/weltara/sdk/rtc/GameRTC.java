/*
 * Wraps a game voice RTC engine so that callers work only with ints, strings and JSON. The
 * constructor reads the engine's app ID and a parameters JSON from the input string, adapts the
 * engine's event callbacks onto the supplied GameRTCEventHandler by turning enums into ints, and
 * creates the engine into rtc. The other methods forward to that engine, mapping int codes to
 * engine enums where needed, and return its int results unchanged. Apart from destroyEngine they
 * dereference rtc, so they need a constructor that completed without error.
 */
package com.weltara.sdk.rtc;

import android.content.Context;
import android.util.Log;

import com.ss.bytertc.engine.GameRTCEngine;
import com.ss.bytertc.engine.game.GameRTCEngineConfig;
import com.ss.bytertc.engine.game.GameRTCOrientationInfo;
import com.ss.bytertc.engine.game.GameRTCPositionInfo;
import com.ss.bytertc.engine.game.GameRTCReceiveRange;
import com.ss.bytertc.engine.game.GameRTCRoomConfig;
import com.ss.bytertc.engine.handler.IGameRTCEventHandler;
import com.ss.bytertc.engine.utils.LogUtil;

import org.json.JSONObject;

public class GameRTC
{
    private static String TAG = "GameRTC";
    /**
     * Null when construction failed, since the constructor catches every Throwable.
     */
    private GameRTCEngine rtc;

    public GameRTC(Context context, String parameters, GameRTCEventHandler handler)
    {
        try
        {
            // device_id, aid, app_version and app_id are read with getString, so a missing key
            // throws and no engine is created.
            JSONObject result = new JSONObject(parameters);

            JSONObject parametersDict = new JSONObject();
            JSONObject commonExtraInfoDict = new JSONObject();

            parametersDict.put("rtc.device_id", result.getString("device_id"));
            parametersDict.put("rtc.aid", result.getString("aid"));
            // Fixed at 1, whatever the input says.
            parametersDict.put("rtc.privacy", 1);

            commonExtraInfoDict.put("app_version", result.getString("app_version"));
            // The nested object is stored as its JSON text, not as an object, so
            // rtc.common_extra_info holds a string that itself contains JSON.
            parametersDict.put("rtc.common_extra_info", commonExtraInfoDict.toString());

            GameRTCEngineConfig engineConfig = new GameRTCEngineConfig();

            engineConfig.appId = result.getString("app_id");

            // Each callback forwards to handler, the constructor argument captured here. Enums are
            // flattened with value(), ordinal() or getValue(), so handler code must compare
            // against those numbers.
            IGameRTCEventHandler gameRTCEventHandler = new IGameRTCEventHandler()
            {
                @Override
                public void onJoinRoomResult(String roomId, String userId, JoinRoomErrorCode errorCode, boolean isRejoin, int elapsed)
                {
                    handler.onJoinRoomResult(roomId, userId, errorCode.value(), isRejoin, elapsed);
                }

                @Override
                public void onLeaveRoom(String roomId)
                {
                    handler.onLeaveRoom(roomId);
                }

                @Override
                public void onUserJoined(String roomId, String userId)
                {
                    handler.onUserJoined(roomId, userId);
                }

                @Override
                public void onUserLeave(String roomId, String userId, UserLeaveReasonType reason)
                {
                    handler.onUserLeave(roomId, userId, reason.value());
                }

                @Override
                public void onMicrophoneEnabled(String roomId, String reason, boolean enable)
                {
                    handler.onMicrophoneEnabled(roomId, reason, enable);
                }

                @Override
                public void onAudioSendEnabled(String roomId, String reason, boolean enable)
                {
                    handler.onAudioSendEnabled(roomId, reason, enable);
                }

                @Override
                public void onSpeakerphoneEnabled(String roomId, String reason, boolean enable)
                {
                    handler.onSpeakerphoneEnabled(roomId, reason, enable);
                }

                @Override
                public void onAudioVolumeIndication(String roomId, AudioVolumeInfoArray volumes, int totalVolume)
                {
                    // Passes both arrays from the volume info straight through, without pairing
                    // names with volumes here.
                    handler.onAudioVolumeIndication(roomId, volumes.userNames, volumes.volumes, totalVolume);
                }

                @Override
                public void onConnectionStateChanged(ConnectionState connectionState)
                {
                    handler.onConnectionStateChanged(connectionState.value());
                }

                @Override
                public void onNetworkQuality(String roomId, String userId, NetworkQuality txQuality, NetworkQuality rxQuality)
                {
                    handler.onNetworkQuality(roomId, userId, txQuality.value(), rxQuality.value());
                }

                @Override
                public void onLogReport(String roomId, JSONObject result)
                {
                    handler.onLogReport(roomId, result);
                }

                @Override
                public void onEngineWarning(EngineWarnCode warn)
                {
                    handler.onEngineWarning(warn.value());
                }

                @Override
                public void onRoomWarning(String roomId, RoomWarnCode warn)
                {
                    handler.onRoomWarning(roomId, warn.value());
                }

                @Override
                public void onRoomError(String roomId, RoomErrorCode err)
                {
                    handler.onRoomError(roomId, err.value());
                }

                @Override
                public void onLoggerMessage(LogUtil.LogLevel logLevel, String msg, Throwable error)
                {
                    // ordinal() depends on the declaration order of LogUtil.LogLevel, unlike the
                    // value() codes used by the other callbacks.
                    handler.onLoggerMessage(logLevel.ordinal(), msg, error);
                }

                @Override
                public void onAudioPlaybackDeviceChanged(AudioPlaybackDevice device)
                {
                    handler.onAudioPlaybackDeviceChanged(device.getValue());
                }
            };

            rtc = GameRTCEngine.create(context, engineConfig, gameRTCEventHandler, parametersDict.toString());
        }
        catch (Throwable e)
        {
            // Construction failures are only logged. The caller still gets an object, but its rtc
            // is null.
            Log.e(TAG, "GameRTC, Throwable: " + e);
        }
    }

    public int joinRoom(String roomId, String userId, String token, int roomType, boolean enableRangeAudio, boolean enableSpatialAudio, int audioVolumeIndicationInterval)
    {
        GameRTCRoomConfig roomConfig = new GameRTCRoomConfig();

        // Only 1 selects a world room. 0, 2 or any other value selects a team room.
        roomConfig.roomType = (roomType == 1) ? GameRTCRoomConfig.RoomType.RTC_ROOM_WORLD : GameRTCRoomConfig.RoomType.RTC_ROOM_TEAM;
        roomConfig.enableRangeAudio = enableRangeAudio;
        roomConfig.enableSpatialAudio = enableSpatialAudio;
        roomConfig.audioVolumeIndicationInterval = audioVolumeIndicationInterval;

        // Returns the engine's int result unchanged.
        return rtc.joinRoom(roomId, userId, token, roomConfig);
    }

    public int leaveRoom(String roomId)
    {
        return rtc.leaveRoom(roomId);
    }

    public int updateToken(String roomId, String token)
    {
        return rtc.updateToken(roomId, token);
    }

    public int enableMicrophone(String roomId, boolean enable)
    {
        return rtc.enableMicrophone(roomId, enable);
    }

    public int enableAudioSend(String roomId, boolean enable)
    {
        return rtc.enableAudioSend(roomId, enable);
    }

    public int enableSpeakerphone(String roomId, boolean enable)
    {
        return rtc.enableSpeakerphone(roomId, enable);
    }

    public int enableAudioReceive(String roomId, String userId, boolean enable)
    {
        return rtc.enableAudioReceive(roomId, userId, enable);
    }

    public int setRecordingVolume(int volume)
    {
        return rtc.setRecordingVolume(volume);
    }

    public int setPlaybackVolume(int volume)
    {
        return rtc.setPlaybackVolume(volume);
    }

    public int setRemoteAudioPlaybackVolume(String roomId, String userId, int volume)
    {
        return rtc.setRemoteAudioPlaybackVolume(roomId, userId, volume);
    }

    public void setAudioScenario(int scenario)
    {
        GameRTCEngine.AudioScenarioType scenarioType;
        switch (scenario)
        {
            case 1:
                scenarioType = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_HIGH_QUALITY_COMMUNICATION;
                break;
            case 2:
                scenarioType = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_COMMUNICATION;
                break;
            case 3:
                scenarioType = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_MEDIA;
                break;
            default:
                scenarioType = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_MUSIC;
                break;
        }

        rtc.setAudioScenario(scenarioType);
    }

    public void setAudioProfile(int profile)
    {
        // The engine's own fromInt converts the int, with no range check here.
        rtc.setAudioProfile(GameRTCEngine.AudioProfileType.fromInt(profile));
    }

    public int updateReceiveRange(String roomId, int min, int max)
    {
        // min and max go into the range in that order, with no check here that min <= max.
        return rtc.updateReceiveRange(roomId, new GameRTCReceiveRange(min, max));
    }

    public int updatePosition(String roomId, int x, int y, int z)
    {
        return rtc.updatePosition(roomId, new GameRTCPositionInfo(x, y, z));
    }

    public int updateOrientation(String roomId, float forwardX, float forwardY, float forwardZ, float rightX, float rightY, float rightZ, float upX, float upY, float upZ)
    {
        // The nine floats form three vectors, forward, right and up, each given as x, y, z in
        // argument order.
        return rtc.updateOrientation(roomId, new GameRTCOrientationInfo(forwardX, forwardY, forwardZ, rightX, rightY, rightZ, upX, upY, upZ));
    }

    public void setVoiceChangerType(int voiceChanger)
    {
        GameRTCEngine.VoiceChangerType changerType;
        switch (voiceChanger)
        {
            case 1:
                changerType = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_GIANT;
                break;
            case 2:
                changerType = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_CHIPMUNK;
                break;
            case 3:
                changerType = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_MINIONST;
                break;
            case 4:
                changerType = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_VIBRATO;
                break;
            case 5:
                changerType = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_ROBOT;
                break;
            default:
                changerType = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_ORIGINAL;
                break;
        }

        rtc.setVoiceChangerType(changerType);
    }

    public void setVoiceReverbType(int voiceReverb)
    {
        GameRTCEngine.VoiceReverbType reverbType;
        switch (voiceReverb)
        {
            case 1:
                reverbType = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ECHO;
                break;
            case 2:
                reverbType = GameRTCEngine.VoiceReverbType.VOICE_REVERB_CONCERT;
                break;
            case 3:
                reverbType = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ETHEREAL;
                break;
            case 4:
                reverbType = GameRTCEngine.VoiceReverbType.VOICE_REVERB_KTV;
                break;
            case 5:
                reverbType = GameRTCEngine.VoiceReverbType.VOICE_REVERB_STUDIO;
                break;
            default:
                reverbType = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ORIGINAL;
                break;
        }

        rtc.setVoiceReverbType(reverbType);
    }

    public void enableRequestAudioFocus(boolean enable)
    {
        rtc.enableRequestAudioFocus(enable);
    }

    public void destroyEngine()
    {
        // Calls the static destroy rather than a method on rtc, and leaves rtc set on this object.
        GameRTCEngine.destroy();
    }
}
