package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;

import com.mobile.legends.host.PlayServices;
import com.unity3d.player.UnityPlayer;

import gameserver.YouTubeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * YouTube live streaming as Unity drives YouTubeStreamManager, against the YouTube stand-in and the
 * phone's Play services stand-in. EasyRTMP's licence check refuses (no key is made for it), so
 * the streaming job's test begins behind it, with the state a passed Init leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServices.ClientBuilder.class, PlayServices.AuthUtil.class})
public class YouTubeLiveTest {
    private YouTubeServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new YouTubeServer(0);
        System.setProperty("youtube.root.url", server.url());
        UnityPlayer.sentMessages.clear();
        ReflectionHelpers.setStaticField(ShareYouTube.class, "mShareYouTube", null);
        ReflectionHelpers.setStaticField(YouTubeStreamManager.class, "shareYouTube", null);
        ReflectionHelpers.setStaticField(YouTubeStreamManager.class, "mContext", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YouTubeStreamManager.SetCallback("YT");
    }

    @After
    public void tearDown() {
        YouTubeStreamManager.Fini();
        server.close();
        System.clearProperty("youtube.root.url");
    }

    /** Waits for the next message to Unity while the main looper runs. */
    private String await(String method) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                for (String message : UnityPlayer.sentMessages) {
                    if (message.startsWith("YT " + method + " ")) {
                        UnityPlayer.sentMessages.remove(message);
                        return message.substring(("YT " + method + " ").length());
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + method + " in " + UnityPlayer.sentMessages);
    }

    @Test
    public void initIsRefusedWithoutAValidEasyRtmpKeyAndLiveCallsAnswerUninit() throws Exception {
        YouTubeStreamManager.InitEasyRTMP("any-key");
        assertEquals(1, YouTubeStreamManager.Init(activity, "key", "Moba"));
        YouTubeStreamManager.Setup();
        YouTubeStreamManager.CreateLive("Match", "Ranked");
        assertEquals("ERROR_UNINIT", await("OnCreateLive"));
        YouTubeStreamManager.StopLive();
        assertEquals("ERROR_UNINIT", await("OnStopLive"));
    }

    @Test
    public void chosenAccountConnectsCreatesStartsAndStopsALiveEvent() throws Exception {
        ReflectionHelpers.setStaticField(YouTubeStreamManager.class, "mContext", activity);
        PlayServices.addAccount("player@example.com");
        StreamService service = Robolectric.buildService(StreamService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), StreamService.class),
                new ComponentName(activity, StreamService.class), service.onBind(null));
        YouTubeStreamManager.Setup();

        YouTubeStreamManager.ChooseYouTubeAccountWithCallback();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.getAction());
        YouTubeStreamManager.onActivityResult(32, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        assertEquals("", await("OnChooseYouTubeAccount"));
        YouTubeStreamManager.ConnectYouTube();
        assertEquals("", await("OnConnectYouTube"));

        YouTubeStreamManager.CreateLive("Match", "Ranked");
        assertEquals("", await("OnCreateLive"));
        String address = YouTubeStreamManager.GetEventDataValue("ingestionAddress");
        assertTrue(address, address.startsWith("rtmp://127.0.0.1/live2/"));
        assertEquals("Match", YouTubeStreamManager.GetEventDataValue("title"));
        String id = YouTubeStreamManager.GetEventDataValue("id");
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(
                r -> r.startsWith("POST liveBroadcasts/bind?id=" + id)));

        YouTubeStreamManager.GetLiveEvents(true, "upcoming", 5);
        assertEquals("id" + id + "_EVENT_DATA_MEMBER_SEPERATOR_titleMatch_EVENT_DATA_MEMBER_SEPERATOR_thumbUri"
                + server.url() + "vi/" + id + "/default.jpg_EVENT_DATA_MEMBER_SEPERATOR_ingestionAddress" + address
                + "_EVENT_DATA_MEMBER_SEPERATOR_watchUrihttps://www.youtube.com/watch?v=" + id, await("OnGetLiveEvents"));
        YouTubeStreamManager.GetAudiences();
        assertEquals("0", await("OnGetAudiences"));
        assertTrue(server.requests.toString(), server.requests.contains("GET videos?id=" + id + "&part=liveStreamingDetails"));

        YouTubeStreamManager.StartLive();
        shadowOf(Looper.getMainLooper()).idle();
        MediaProjectionManager projections = activity.getSystemService(MediaProjectionManager.class);
        assertEquals(projections.createScreenCaptureIntent().getComponent(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
        YouTubeStreamManager.onActivityResult(1002, Activity.RESULT_OK, new Intent());
        assertEquals("", await("OnStartLive"));
        assertTrue(YouTubeStreamManager.IsStreaming());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.getForegroundServiceType());
        String streamName = address.substring(address.lastIndexOf('/') + 1);
        assertTrue(new File(activity.getCacheDir(), "easyrtmp/" + streamName + ".video").exists());

        YouTubeStreamManager.StopLive();
        assertEquals("", await("OnStopLive"));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(
                r -> r.startsWith("POST liveBroadcasts/transition?broadcastStatus=complete&id=" + id)));
        assertFalse(YouTubeStreamManager.IsStreaming());
    }
}
