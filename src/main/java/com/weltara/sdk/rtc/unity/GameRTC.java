/*
 * Wraps an RTC engine for Unity: each public method forwards its arguments to the engine and
 * returns the engine's result unchanged. Engine events flow the other way. The anonymous handler
 * built in the constructor turns each callback into a key/value map and passes it to
 * sendUnityMessage. There the map becomes a JSON string and is wrapped in an outer map with the
 * event name. That outer map is serialized again and delivered by reflection to
 * UnityPlayer.UnitySendMessage, using the GameObject and method names fixed at construction.
 * Encoding or delivery failures are only logged, so an event can be lost without the engine or
 * caller seeing an error.
 */
package com.weltara.sdk.rtc.unity;

import android.content.Context;
import android.util.Log;

import com.weltara.sdk.rtc.GameRTCEventHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unity-facing wrapper around com.weltara.sdk.rtc.GameRTC. Calls pass straight through to the engine,
 * and every engine event is forwarded to a Unity GameObject as a JSON string through
 * UnitySendMessage.
 */
public class GameRTC
{
    /**
     * Log tag used only by the two error paths in getJsonFromHashMap and sendMessage.
     */
    private static final String TAG = "GameRTC";

    /**
     * Created once in the constructor and never reassigned; every public method delegates to it.
     */
    private com.weltara.sdk.rtc.GameRTC rtc;

    /**
     * Target names handed to UnitySendMessage for every event; they are assigned before the engine
     * is built, so a callback fired during construction already has a target.
     */
    private String callbackGameObject;
    private String callbackMethod;

    public GameRTC(
            Context context,
            String appId,
            String callbackGameObject,
            String callbackMethod
    ) {
        this.callbackGameObject = callbackGameObject;
        this.callbackMethod = callbackMethod;

        // The anonymous handler captures this wrapper and calls its sendUnityMessage, so all
        // callbacks share the same target and encoding path.
        rtc = new com.weltara.sdk.rtc.GameRTC(context, appId,
                new GameRTCEventHandler()
                {
                    @Override
                    public void onJoinRoomResult(String roomId, String clientId, int errorCode, boolean isRejoined, int elapsed) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        // The engine's clientId is published under "userId", the same key other
                        // events use for userName, so Unity reads one field name for the user.
                        params.put("userId", clientId);
                        params.put("code", errorCode);
                        // Booleans and ints go into the JSON as JSON booleans and numbers, not
                        // strings.
                        params.put("isRejoined", isRejoined);
                        params.put("elapsed", elapsed);
                        sendUnityMessage("onJoinRoomResult", params);
                    }

                    @Override
                    public void onLeaveRoom(String roomId) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        sendUnityMessage("onLeaveRoom", params);
                    }

                    @Override
                    public void onUserJoined(String roomId, String userName) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        params.put("userId", userName);
                        sendUnityMessage("onUserJoined", params);
                    }

                    @Override
                    public void onUserLeave(String roomId, String userName, int reason) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        params.put("userId", userName);
                        params.put("reason", reason);
                        sendUnityMessage("onUserLeave", params);
                    }

                    @Override
                    public void onMicrophoneEnabled(String roomId, String userName, boolean enabled) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        params.put("userId", userName);
                        // The key is "enable", not "enabled"; the Unity side must match it
                        // exactly, and the two handlers below use the same key.
                        params.put("enable", enabled);
                        sendUnityMessage("onMicrophoneEnabled", params);
                    }

                    @Override
                    public void onAudioSendEnabled(String roomId, String userName, boolean enabled) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        params.put("userId", userName);
                        params.put("enable", enabled);
                        sendUnityMessage("onAudioSendEnabled", params);
                    }

                    @Override
                    public void onSpeakerphoneEnabled(String roomId, String userName, boolean enabled) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        params.put("userId", userName);
                        params.put("enable", enabled);
                        sendUnityMessage("onSpeakerphoneEnabled", params);
                    }

                    @Override
                    public void onAudioVolumeIndication(String roomId, String[] userNames, int[] volumes, int totalVolume) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        // The two arrays are passed as received, with no length check, so any
                        // pairing of names with volumes is left to the receiver.
                        params.put("userNames", userNames);
                        params.put("volumes", volumes);
                        params.put("totalVolume", totalVolume);
                        sendUnityMessage("onAudioVolumeIndication", params);
                    }

                    @Override
                    public void onConnectionStateChanged(int state) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("state", state);
                        sendUnityMessage("onConnectionStateChanged", params);
                    }

                    @Override
                    public void onNetworkQuality(String roomId, String userName, int txQuality, int rxQuality) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        params.put("userId", userName);
                        params.put("txQuality", txQuality);
                        params.put("rxQuality", rxQuality);
                        sendUnityMessage("onNetworkQuality", params);
                    }

                    @Override
                    public void onLogReport(String logType, JSONObject logContent) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("logType", logType);
                        // logContent is nested as a JSON object inside the data string, not as a
                        // further string.
                        params.put("logContent", logContent);
                        sendUnityMessage("onLogReport", params);
                    }

                    @Override
                    public void onEngineWarning(int key) {
                        Map<String, Object> params = new HashMap<>();
                        // Warnings and errors report their key under "code", the same field the
                        // join result uses for its error code.
                        params.put("code", key);
                        sendUnityMessage("onEngineWarning", params);
                    }

                    @Override
                    public void onRoomWarning(String roomId, int key) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        params.put("code", key);
                        sendUnityMessage("onRoomWarning", params);
                    }

                    @Override
                    public void onRoomError(String roomId, int key) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("roomId", roomId);
                        params.put("code", key);
                        sendUnityMessage("onRoomError", params);
                    }

                    @Override
                    public void onLoggerMessage(int level, String message, Throwable ex) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("logLevel", level);
                        // The keys "var2" and "var3" are the names Unity receives; a null
                        // Throwable becomes an empty string, so only text reaches the JSON.
                        map.put("var2", message);
                        map.put("var3", ex == null ? "" : ex.toString());
                        sendUnityMessage("onLoggerMessage", map);
                    }

                    @Override
                    public void onAudioPlaybackDeviceChanged(int status) {
                        Map<String, Object> params = new HashMap<>();
                        // The int status is published under "deviceType".
                        params.put("deviceType", status);
                        sendUnityMessage("onAudioPlaybackDeviceChanged", params);
                    }
                });
    }

    public int joinRoom(
            String roomId,
            String userName,
            String token,
            int encryptType,
            boolean enableMicrophone,
            boolean enableSpeaker,
            int audioProfile,
            int audioScenario)
    {
        // The scenario is applied before joining so the join uses it; audioProfile instead travels
        // as a joinRoom argument.
        rtc.setAudioScenario(audioScenario);
        return rtc.joinRoom(
                roomId,
                userName,
                token,
                encryptType,
                enableMicrophone,
                enableSpeaker,
                audioProfile);
    }

    public int leaveRoom(String roomId)
    {
        return rtc.leaveRoom(roomId);
    }

    public int updateToken(String roomId, String token)
    {
        return rtc.updateToken(roomId, token);
    }

    public int enableMicrophone(String roomId, boolean enabled)
    {
        return rtc.enableMicrophone(roomId, enabled);
    }

    public int enableAudioSend(String roomId, boolean enabled)
    {
        return rtc.enableAudioSend(roomId, enabled);
    }

    public int enableSpeakerphone(String roomId, boolean enabled)
    {
        return rtc.enableSpeakerphone(roomId, enabled);
    }

    public int enableAudioReceive(String roomId, String userName, boolean enabled)
    {
        return rtc.enableAudioReceive(roomId, userName, enabled);
    }

    public int setRecordingVolume(int volume)
    {
        return rtc.setRecordingVolume(volume);
    }

    public int setPlaybackVolume(int volume)
    {
        return rtc.setPlaybackVolume(volume);
    }

    public int setRemoteAudioPlaybackVolume(String roomId, String userName, int volume)
    {
        return rtc.setRemoteAudioPlaybackVolume(roomId, userName, volume);
    }

    public void setAudioScenario(int audioScenario)
    {
        rtc.setAudioScenario(audioScenario);
    }

    public void setAudioProfile(int audioProfile)
    {
        rtc.setAudioProfile(audioProfile);
    }

    /**
     * rn and fn are passed through unchanged; no range check is made here.
     */
    public int updateReceiveRange(String roomId, int rn, int fn)
    {
        return rtc.updateReceiveRange(roomId, rn, fn);
    }

    /**
     * Position takes integer coordinates, while updateOrientation below takes floats.
     */
    public int updatePosition(String roomId, int x, int y, int z)
    {
        return rtc.updatePosition(roomId, x, y, z);
    }

    /**
     * The nine floats are forwarded in the same order they arrive; no normalization is done here.
     */
    public int updateOrientation(String roomId,
                                 float fx, float fy, float fz,
                                 float rx, float ry, float rz,
                                 float ux, float uy, float uz)
    {
        return rtc.updateOrientation(roomId, fx, fy, fz, rx, ry, rz, ux, uy, uz);
    }

    public void setVoiceChangerType(int type)
    {
        rtc.setVoiceChangerType(type);
    }

    public void setVoiceReverbType(int type)
    {
        rtc.setVoiceReverbType(type);
    }

    public void enableRequestAudioFocus (boolean enable)
    {
        rtc.enableRequestAudioFocus(enable);
    }

    /**
     * The wrapper keeps its reference afterwards, and the other methods do not check whether the
     * engine was destroyed.
     */
    public void destroyEngine()
    {
        rtc.destroyEngine();
    }

    /**
     * Double encoding: "data" holds a JSON string, not an object. For example, onLeaveRoom("r1")
     * is delivered as {"result":"onLeaveRoom","data":"{\"roomId\":\"r1\"}"}, so Unity must parse
     * the data field a second time. Key order may vary because HashMap is unordered.
     */
    private void sendUnityMessage(String result, Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", result);
        map.put("data", getJsonFromHashMap(params));
        sendMessage(callbackGameObject, callbackMethod, map);
    }

    /**
     * Any Throwable from building or printing the JSONObject is logged, and values is returned
     * with whatever it held at that point.
     */
    private static String getJsonFromHashMap(Map<String, Object> params) {
        String values = "";
        try
        {
            JSONObject jsonObject = new JSONObject(params);
            values = jsonObject.toString();
        }
        catch (Throwable ex)
        {
            Log.e(TAG, "getJsonFromHashMap, JsonParse Throwable: " + ex.toString());
        }
        // Android's JSONObject.toString returns null when encoding fails; that case becomes an
        // empty object rather than a null string.
        if (values == null) {
            values = "{}";
        }
        return values;
    }

    /**
     * Serializes the outer result/data map; the inner data string is escaped as an ordinary JSON
     * string value here.
     */
    private static void sendMessage(String gameObject, String method, Map<String, Object> map) {
        String params = getJsonFromHashMap(map);
        sendMessage(gameObject, method, params);
    }

    /**
     * Unity is reached through reflection, so this class needs no compile-time dependency on the
     * Unity player classes. The class and method are looked up again on every event. Outside a
     * Unity player, forName throws, and the event is only logged.
     */
    private static void sendMessage(String gameObject, String method, String params) {
        if (params == null) {
            params = "{}";
        }
        try
        {
            Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
            if (classType != null) {
                Method methodSend = classType.getDeclaredMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
                // UnitySendMessage is static, so the receiver passed to invoke is ignored; the
                // three strings are the target object, its method and the JSON payload.
                methodSend.invoke(classType, gameObject, method, params);
            }
        }
        catch (Throwable ex)
        {
            // Delivery errors are swallowed here, so the engine callback returns normally and the
            // event is dropped.
            Log.e(TAG, "sendMessage, Throwable: " + ex.toString());
        }
    }
}
