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
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingPlayerLayout;
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView;
import com.bytedance.ttgame.gamelive.player.webview.floating.FloatingManager;
import com.bytedance.ttgame.gamelive.player.webview.floating.PlayerProcessRenderService;
import com.bytedance.ttgame.gamelive.player.webview.floating.Upper30PlayerProcessRenderActivity;
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderProxy;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The RN view RNTGameLivePlayer over the game activity: the view starts the live SDK, its page is
 * drawn by the player's render activity, and the view's props reach the page as LiveBridge calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowLocalSocket.class, ShadowLocalServerSocket.class,
        GameLivePlayerManagerTest.ShadowArguments.class, GameLivePlayerManagerTest.ShadowReactContext.class},
        instrumentedPackages = "com.facebook.react.bridge")
public class GameLivePlayerManagerTest {
    /** No RN native code on the desktop JVM: maps are plain Java maps. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    /** No JS runs: events the view sends to JS are recorded here. */
    @Implements(ReactContext.class)
    public static class ShadowReactContext {
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected <T extends JavaScriptModule> T getJSModule(Class<T> module) {
            RCTEventEmitter emitter = new RCTEventEmitter() {
                @Override
                public void receiveEvent(int target, String name, WritableMap event) {
                    events.add(name + ":" + event.getString("name"));
                }

                @Override
                public void receiveTouches(String name, WritableArray touches, WritableArray changed) {
                }
            };
            return module.cast(emitter);
        }
    }

    private static final String PAGE = "file:///android_asset/live.html";

    private final GameLivePlayerManager manager = new GameLivePlayerManager();
    private Activity game;
    private PlayerWrapperView view;
    private ActivityController<Upper30PlayerProcessRenderActivity> render;

    @Before
    public void showTheViewInTheGame() throws Exception {
        // The render proxy is kept for the process; each test has a new application.
        Field proxy = ViewRenderProxy.class.getDeclaredField("sInstance");
        proxy.setAccessible(true);
        proxy.set(null, null);
        ShadowReactContext.events.clear();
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

    /** Hands the render activity the render requests of the views opened since the last call. */
    private void feedRender() {
        java.util.ArrayDeque<Intent> requests = new java.util.ArrayDeque<>();
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            requests.push(i);
        }
        for (Intent request : requests) {
            render.newIntent(request);
        }
        idle();
    }

    private java.util.List<View> gameWindows() {
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(game.getWindowManager());
        return new java.util.ArrayList<>(windows.getViews());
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

    @Test
    public void thePageSwitchingToTypeOneOpensTheFloatingPlayerOverTheGame() throws Exception {
        // The page asks for page type 1 through its bridge, as its script does.
        Object bridge = shadowOf(page()).getJavascriptInterface("LiveBridge");
        bridge.getClass().getMethod("onChangePageType", int.class).invoke(bridge, 1);
        idle();
        feedRender();
        View floating = gameWindows().stream()
                .filter(v -> v instanceof FloatingPlayerLayout).findFirst().orElse(null);
        assertNotNull(floating);
        assertTrue(ShadowReactContext.events.contains("onPlayerEvent:change_page_type"));
        assertTrue(floating.isAttachedToWindow());
    }
}
