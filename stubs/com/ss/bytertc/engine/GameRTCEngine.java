// Stand-in for the game RTC engine (the maker's voice engine, not served by any registry). No
// audio runs here: the engine keeps the rooms, users, microphone and audio settings it is told,
// and answers through the handler's callbacks on the main thread, as the engine reports them.
package com.ss.bytertc.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ss.bytertc.engine.data.GameRoomUserMicInfo;
import com.ss.bytertc.engine.game.GameRTCEngineConfig;
import com.ss.bytertc.engine.game.GameRTCOrientationInfo;
import com.ss.bytertc.engine.game.GameRTCPositionInfo;
import com.ss.bytertc.engine.game.GameRTCReceiveRange;
import com.ss.bytertc.engine.game.GameRTCRoomConfig;
import com.ss.bytertc.engine.handler.IGameRTCEventHandler;
import com.ss.bytertc.engine.type.GameRoomType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameRTCEngine {
    public enum AudioScenarioType {
        AUDIO_SCENARIO_MUSIC, AUDIO_SCENARIO_HIGH_QUALITY_COMMUNICATION, AUDIO_SCENARIO_COMMUNICATION, AUDIO_SCENARIO_MEDIA
    }

    public enum AudioProfileType {
        AUDIO_PROFILE_DEFAULT, AUDIO_PROFILE_FLUENT, AUDIO_PROFILE_STANDARD, AUDIO_PROFILE_HD;

        public static AudioProfileType fromInt(int value) {
            for (AudioProfileType type : values()) {
                if (type.ordinal() == value) {
                    return type;
                }
            }
            return AUDIO_PROFILE_DEFAULT;
        }
    }

    public enum VoiceChangerType {
        VOICE_CHANGER_ORIGINAL, VOICE_CHANGER_GIANT, VOICE_CHANGER_CHIPMUNK, VOICE_CHANGER_MINIONST, VOICE_CHANGER_VIBRATO, VOICE_CHANGER_ROBOT
    }

    public enum VoiceReverbType {
        VOICE_REVERB_ORIGINAL, VOICE_REVERB_ECHO, VOICE_REVERB_CONCERT, VOICE_REVERB_ETHEREAL, VOICE_REVERB_KTV, VOICE_REVERB_STUDIO
    }

    private static final int ERROR_INVALID = -1;
    private static final int ERROR_NOT_IN_ROOM = -2;

    private static GameRTCEngine sInstance;

    /** One joined room: the local user, their token and settings, and the microphone state of each user. */
    private static final class Room {
        String userId;
        String token;
        GameRTCRoomConfig config;
        boolean speakerphone = true;
        GameRTCReceiveRange receiveRange;
        GameRTCPositionInfo position;
        GameRTCOrientationInfo orientation;
        final Map<String, GameRoomUserMicInfo> mics = new LinkedHashMap<>();
        final Map<String, Boolean> audioReceive = new HashMap<>();
        final Map<String, Integer> remoteVolumes = new HashMap<>();
    }

    private final IGameRTCEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private int recordingVolume = 100;
    private int playbackVolume = 100;
    private AudioScenarioType scenario = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
    private AudioProfileType profile = AudioProfileType.AUDIO_PROFILE_DEFAULT;
    private VoiceChangerType voiceChanger = VoiceChangerType.VOICE_CHANGER_ORIGINAL;
    private VoiceReverbType voiceReverb = VoiceReverbType.VOICE_REVERB_ORIGINAL;
    private boolean requestAudioFocus = true;

    private GameRTCEngine(IGameRTCEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized GameRTCEngine create(Context context, GameRTCEngineConfig config, IGameRTCEventHandler handler, String parameters) {
        if (context == null || config == null || TextUtils.isEmpty(config.appId) || handler == null) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new GameRTCEngine(handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.rooms.clear();
            sInstance = null;
        }
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }

    private Room room(String roomId) {
        return roomId == null ? null : rooms.get(roomId);
    }

    public synchronized int joinRoom(String roomId, String userId, String token, GameRTCRoomConfig config) {
        final long start = SystemClock.elapsedRealtime();
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId) || config == null) {
            post(() -> handler.onJoinRoomResult(roomId, userId, IGameRTCEventHandler.JoinRoomErrorCode.JOIN_ROOM_INVALID_PARAMETER,
                    false, (int) (SystemClock.elapsedRealtime() - start)));
            return ERROR_INVALID;
        }
        final boolean firstRoom = rooms.isEmpty();
        Room room = rooms.get(roomId);
        final boolean rejoin = room != null && userId.equals(room.userId);
        if (room == null || !rejoin) {
            room = new Room();
            rooms.put(roomId, room);
        }
        room.userId = userId;
        room.token = token;
        room.config = config;
        GameRoomType type = config.roomType == GameRTCRoomConfig.RoomType.RTC_ROOM_WORLD ? GameRoomType.WORLD : GameRoomType.TEAM;
        GameRoomUserMicInfo mic = room.mics.get(userId);
        room.mics.put(userId, new GameRoomUserMicInfo(userId, mic != null && mic.microphoneEnabled, type,
                mic != null ? mic.gameSendMode : GameRoomUserMicInfo.GameSendMode.GAME_SEND_MODE_UNDEFINED, type == GameRoomType.TEAM));
        if (firstRoom) {
            post(() -> handler.onConnectionStateChanged(IGameRTCEventHandler.ConnectionState.CONNECTION_STATE_CONNECTING));
            post(() -> handler.onConnectionStateChanged(IGameRTCEventHandler.ConnectionState.CONNECTION_STATE_CONNECTED));
        }
        post(() -> handler.onJoinRoomResult(roomId, userId, IGameRTCEventHandler.JoinRoomErrorCode.JOIN_ROOM_SUCCESS,
                rejoin, (int) (SystemClock.elapsedRealtime() - start)));
        return 0;
    }

    public synchronized int leaveRoom(String roomId) {
        if (rooms.remove(roomId) == null) {
            return ERROR_NOT_IN_ROOM;
        }
        post(() -> handler.onLeaveRoom(roomId));
        if (rooms.isEmpty()) {
            post(() -> handler.onConnectionStateChanged(IGameRTCEventHandler.ConnectionState.CONNECTION_STATE_DISCONNECTED));
        }
        return 0;
    }

    public synchronized int updateToken(String roomId, String token) {
        Room room = room(roomId);
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        room.token = token;
        return 0;
    }

    public synchronized int enableMicrophone(String roomId, boolean enable) {
        Room room = room(roomId);
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        room.mics.get(room.userId).microphoneEnabled = enable;
        String userId = room.userId;
        post(() -> handler.onMicrophoneEnabled(roomId, userId, enable));
        return 0;
    }

    public synchronized int enableAudioSend(String roomId, boolean enable) {
        Room room = room(roomId);
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        GameRoomUserMicInfo mic = room.mics.get(room.userId);
        mic.gameSendMode = !enable ? GameRoomUserMicInfo.GameSendMode.GAME_SEND_MODE_UNDEFINED
                : mic.gameRoomType == GameRoomType.WORLD ? GameRoomUserMicInfo.GameSendMode.GAME_SEND_MODE_WORLD
                : GameRoomUserMicInfo.GameSendMode.GAME_SEND_MODE_TEAM;
        String userId = room.userId;
        post(() -> handler.onAudioSendEnabled(roomId, userId, enable));
        return 0;
    }

    public synchronized int enableSpeakerphone(String roomId, boolean enable) {
        Room room = room(roomId);
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        room.speakerphone = enable;
        String userId = room.userId;
        post(() -> handler.onSpeakerphoneEnabled(roomId, userId, enable));
        return 0;
    }

    public synchronized int enableAudioReceive(String roomId, String userId, boolean enable) {
        Room room = room(roomId);
        if (room == null || TextUtils.isEmpty(userId)) {
            return room == null ? ERROR_NOT_IN_ROOM : ERROR_INVALID;
        }
        room.audioReceive.put(userId, enable);
        return 0;
    }

    private static boolean isVolume(int volume) {
        return volume >= 0 && volume <= 400;
    }

    public synchronized int setRecordingVolume(int volume) {
        if (!isVolume(volume)) {
            return ERROR_INVALID;
        }
        recordingVolume = volume;
        return 0;
    }

    public synchronized int setPlaybackVolume(int volume) {
        if (!isVolume(volume)) {
            return ERROR_INVALID;
        }
        playbackVolume = volume;
        return 0;
    }

    public synchronized int setRemoteAudioPlaybackVolume(String roomId, String userId, int volume) {
        Room room = room(roomId);
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        if (TextUtils.isEmpty(userId) || !isVolume(volume)) {
            return ERROR_INVALID;
        }
        room.remoteVolumes.put(userId, volume);
        return 0;
    }

    public synchronized void setAudioScenario(AudioScenarioType scenario) {
        this.scenario = scenario;
    }

    public synchronized void setAudioProfile(AudioProfileType profile) {
        this.profile = profile;
    }

    public synchronized int updateReceiveRange(String roomId, GameRTCReceiveRange range) {
        Room room = room(roomId);
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        if (range == null || range.min > range.max) {
            return ERROR_INVALID;
        }
        room.receiveRange = range;
        return 0;
    }

    public synchronized int updatePosition(String roomId, GameRTCPositionInfo position) {
        Room room = room(roomId);
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        room.position = position;
        return 0;
    }

    public synchronized int updateOrientation(String roomId, GameRTCOrientationInfo orientation) {
        Room room = room(roomId);
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        room.orientation = orientation;
        return 0;
    }

    public synchronized void setVoiceChangerType(VoiceChangerType type) {
        voiceChanger = type;
    }

    public synchronized void setVoiceReverbType(VoiceReverbType type) {
        voiceReverb = type;
    }

    public synchronized void enableRequestAudioFocus(boolean enable) {
        requestAudioFocus = enable;
    }
}
