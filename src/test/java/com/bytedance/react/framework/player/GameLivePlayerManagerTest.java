package com.bytedance.react.framework.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.react.framework.player.view.PlayerWrapperView;
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView;
import com.bytedance.ttgame.gamelive.player.webview.floating.PlayerProcessRenderService;
import com.bytedance.ttgame.gamelive.player.webview.floating.Upper30PlayerProcessRenderActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.mobile.legends.host.ShadowLocalServerSocket;
import com.mobile.legends.host.ShadowLocalSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * The RN view RNTGameLivePlayer over the game activity: the view starts the live SDK, its page is
 * drawn by the player's render activity, and the view's props reach the page as LiveBridge calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowLocalSocket.class, ShadowLocalServerSocket.class})
public class GameLivePlayerManagerTest {
    private static final String PAGE = "file:///android_asset/live.html";

    private final GameLivePlayerManager manager = new GameLivePlayerManager();
    private Activity game;
    private PlayerWrapperView view;
    private ActivityController<Upper30PlayerProcessRenderActivity> render;

    @Before
    public void showTheViewInTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent bind = new Intent(app, PlayerProcessRenderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerProcessRenderService.class),
                Robolectric.buildService(PlayerProcessRenderService.class, bind).create().get().onBind(bind));
        ReactApplicationContext react = new ReactApplicationContext(game);
        react.onHostResume(game);
        view = manager.createViewInstance(new ThemedReactContext(react, game));
        game.setContentView(view);
        // The application's started activities come back newest first: the render request, then
        // the start of the render activity.
        Intent renderRequest = shadowOf(app).getNextStartedActivity();
        render = Robolectric.buildActivity(Upper30PlayerProcessRenderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        render.newIntent(renderRequest);
        idle();
    }

    private static void idle() {
        for (int i = 0; i < 40; i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private PlayerWebView page() {
        return find(render.get().getWindow().getDecorView());
    }

    private static PlayerWebView find(View view) {
        if (view instanceof PlayerWebView) {
            return (PlayerWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PlayerWebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String lastCall(Supplier<Void> prop) {
        prop.get();
        idle();
        return shadowOf(page()).getLastLoadedUrl();
    }

    @Test
    public void aSourceUrlLoadsThePageAndPropsReachIt() {
        for (int i = 0; i < 30 && page() == null; i++) {
            idle();
        }
        assertNotNull(page());
        // A source url loads the page, then plays it.
        manager.setSource(view, JavaOnlyMap.of("uri", PAGE));
        boolean loaded = false;
        for (int i = 0; i < 500 && !loaded; i++) {
            SystemClock.sleep(2);
            shadowOf(Looper.getMainLooper()).runOneTask();
            loaded = PAGE.equals(shadowOf(page()).getLastLoadedUrl());
        }
        assertTrue(loaded);
        idle();
        assertEquals("javascript:LiveBridge.play()", shadowOf(page()).getLastLoadedUrl());
        assertEquals("javascript:LiveBridge.pause()", lastCall(() -> {
            manager.pause(view, true);
            return null;
        }));
        assertEquals("javascript:LiveBridge.play()", lastCall(() -> {
            manager.pause(view, false);
            return null;
        }));
        lastCall(() -> {
            manager.mute(view, true);
            return null;
        });
        assertTrue(page().isMute());
        idle();
    }
}
