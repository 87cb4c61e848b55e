package com.bytedance.ttgame.gamelive.player.webview.playerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Log;

import com.bytedance.ttgame.gamelive.framework.AlogLogger;
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView;
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/** The player view as its host shows and hides it, with its page's offline-cache hit count. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    @Before
    public void logToLogcat() {
        AlogLogger.INSTANCE.setDebugEnabled(true);
    }

    @After
    public void logAsBefore() {
        AlogLogger.INSTANCE.setDebugEnabled(false);
    }

    @Test
    public void theHitsOfAShownPlayerAreReportedWhenTheAppGoesToTheBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView view = new PlayerView(activity);
        PlayerWebView web = new PlayerWebView(activity);
        view.addView(web);
        PlayerWebViewClient client = new PlayerWebViewClient(null, activity);
        web.setPlayerWebViewClient(client);

        view.resumePlayer();
        client.shouldInterceptRequest(web, "https://live.example/app.js");
        view.pausePlayer();
        assertEquals("[gecko_hit hitCount 0 unHit 1]", ShadowLog.getLogsForTag("GeckoHitCalculator").stream()
                .filter(log -> log.type == Log.INFO).map(log -> log.msg).collect(Collectors.toList()).toString());
    }
}
