package com.weltara.sdk.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameRTCTest {

    /** The C# side joins a voice room through the facade; the join result reaches its object as JSON in JSON. */
    @Test
    public void joinRoomResultReachesUnity() throws Exception {
        UnityPlayer.sentMessages.clear();
        com.weltara.sdk.rtc.unity.GameRTC rtc = new com.weltara.sdk.rtc.unity.GameRTC(RuntimeEnvironment.getApplication(),
                "{\"device_id\":\"d1\",\"aid\":\"1\",\"app_version\":\"1.0\",\"app_id\":\"a1\"}", "VoiceRoot", "OnRtcEvent");

        assertEquals(0, rtc.joinRoom("team-7", "player-1", "tok", 0, true, false, 1, 2));
        shadowOf(Looper.getMainLooper()).idle();

        String join = null;
        for (String line : UnityPlayer.sentMessages) {
            if (line.startsWith("VoiceRoot OnRtcEvent ") && line.contains("onJoinRoomResult")) {
                join = line.substring("VoiceRoot OnRtcEvent ".length());
            }
        }
        JSONObject data = new JSONObject(new JSONObject(join).getString("data"));
        assertEquals("team-7", data.getString("roomId"));
        assertEquals("player-1", data.getString("userId"));
        assertEquals(0, data.getInt("code"));
        assertFalse(data.getBoolean("isRejoined"));
        rtc.destroyEngine();
    }
}
