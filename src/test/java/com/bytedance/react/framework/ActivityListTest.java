package com.bytedance.react.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.ttgame.rn.api.BundlePullApi;
import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.gsdk.gumiho.unity.GumihoUnity;

import gameserver.GumihoServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The activity list (v3) the game asks the activities backend for: the activities of a scene for
 * its icons, and the page of an in-game id.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
    @Rule
    public TemporaryFolder backendData = new TemporaryFolder();

    private static final String EVENT_URL = "snssdk1://rnpage?rctModule=act_event&rctModuleName=ActEvent";

    @Test
    public void sceneDataListsTheSceneActivitiesAndAnInGameIdFindsItsPage() throws Exception {
        Files.write(backendData.newFile("activities.json").toPath(), ("[{\"sceneId\":\"lobby\",\"activities\":["
                + "{\"activityId\":\"a1\",\"activityUrl\":\"" + EVENT_URL + "\",\"inGameId\":\"g1\",\"always_show_icon\":true},"
                + "{\"activityId\":\"a2\",\"activityUrl\":\"snssdk1://rnpage?rctModule=act_shop&rctModuleName=ActShop\",\"inGameId\":\"g2\",\"always_show_icon\":true}]},"
                + "{\"sceneId\":\"war\",\"activities\":[{\"activityId\":\"a3\",\"activityUrl\":\"" + EVENT_URL + "\",\"always_show_icon\":true}]}]")
                .getBytes(StandardCharsets.UTF_8));
        try (GumihoServer backend = new GumihoServer(0, backendData.getRoot())) {
            Activity game = RNGame.start(backend.url());
            UnityPlayer.sentMessages.clear();
            GumihoUnity.getInstance().GetSceneData(game, "lobby", "Icons", "OnScene");
            for (int i = 0; i < 200 && UnityPlayer.sentMessages.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            String message = UnityPlayer.sentMessages.get(0);
            assertTrue(message, message.startsWith("Icons OnScene "));
            JSONArray activities = new JSONArray(new JSONObject(message.substring(14)).getString("msg"));
            assertEquals(2, activities.length());
            assertEquals("a1", activities.getJSONObject(0).getString("activityId"));
            assertEquals("g2", activities.getJSONObject(1).getString("inGameId"));

            // what appOpenMarketUrl opens for an in-game id
            assertEquals(EVENT_URL, BundlePullApi.getActivityUrlByInGameID("g1"));
        }
    }
}
