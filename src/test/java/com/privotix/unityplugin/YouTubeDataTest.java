package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.mobile.legends.host.PlayServices;
import com.unity3d.player.UnityPlayer;

import gameserver.YouTubeServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** YouTube data as Unity asks YouTubeDataAPIManager for it, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServices.ClientBuilder.class, PlayServices.AuthUtil.class})
public class YouTubeDataTest {
    private YouTubeServer server;

    @Before
    public void setUp() throws Exception {
        server = new YouTubeServer(0);
        System.setProperty("youtube.root.url", server.url());
        UnityPlayer.sentMessages.clear();
        ReflectionHelpers.setStaticField(ShareYouTube.class, "mShareYouTube", null);
        ReflectionHelpers.setStaticField(YouTubeDataAPIManager.class, "shareYouTube", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayServices.addAccount("player@example.com");
        YouTubeDataAPIManager.Init(activity, "key", "Moba");
        YouTubeDataAPIManager.Setup();
        YouTubeDataAPIManager.SetCallback("YT");
        ShareYouTube.getShareYouTube(activity, "key", "Moba").chooseAccount();
        assertEquals(32, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        YouTubeDataAPIManager.onActivityResult(32, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        YouTubeDataAPIManager.ConnectYouTube();
        assertEquals("", await("OnConnectYouTube"));
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("youtube.root.url");
    }

    private JSONObject reply(String method) throws Exception {
        return new JSONObject(await(method));
    }

    private String await(String method) throws InterruptedException {
        return UnityMessages.await("YT", method);
    }

    private static Map<String, Object> params(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void subscribesListsAndSearchesTheConnectedAccountsChannels() throws Exception {
        YouTubeDataAPIManager.AddSubscription("UCfriend", params("tag", "follow"));
        JSONObject added = reply("OnAddSubscription");
        assertEquals("true", added.getString("result"));
        assertEquals("UCfriend", added.getString("channelId"));
        assertEquals("follow", added.getString("tag"));

        YouTubeDataAPIManager.GetSubscriptions("player@example.com", params("maxResults", "10"));
        assertEquals("true", reply("OnGetSubscription").getString("result"));

        String channel = YouTubeServer.channelOf("player@example.com");
        YouTubeDataAPIManager.SearchVideos(channel, params("key", "api-key", "eventType", "live"));
        assertEquals("true", reply("OnSearchVideo").getString("result"));
        assertTrue(server.requests.toString(), server.requests.contains("POST subscriptions?part=snippet"));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("GET search?")
                && r.contains("channelId=" + channel) && r.contains("eventType=live") && r.contains("key=api-key")));
    }

    @Test
    public void refusedRequestsReachUnityAsFalseWithTheServersReason() throws Exception {
        YouTubeDataAPIManager.AddSubscription("UCfriend", params());
        assertEquals("true", reply("OnAddSubscription").getString("result"));
        YouTubeDataAPIManager.AddSubscription("UCfriend", params());
        JSONObject again = reply("OnAddSubscription");
        assertEquals("false", again.getString("result"));
        assertTrue(again.getString("msg"), again.getString("msg").contains("subscriptionDuplicate"));

        YouTubeDataAPIManager.DeleteSubscription("no-such-id", params());
        JSONObject deleted = reply("OnDeleteSubscription");
        assertEquals("false", deleted.getString("result"));
        assertTrue(deleted.getString("msg"), deleted.getString("msg").contains("subscriptionNotFound"));
    }
}
