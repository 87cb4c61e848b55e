package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjectionManager;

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
 * phone's Play services stand-in. EasyRTMP's licence check refuses (no key is made for it), and
 * the streaming job stops there.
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
        return UnityMessages.await("YT", method);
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
}
