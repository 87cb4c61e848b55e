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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.react.framework.player.view.PlayerWrapperView;
import com.bytedance.ttgame.gamelive.player.base.floating.DetailPlayerLayout;
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingPlayerLayout;
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingWindowLayout;
import com.bytedance.ttgame.gamelive.player.base.floating.FullscreenPlayerView;
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView;
import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils;
import com.bytedance.ttgame.gamelive.player.webview.floating.FloatingManager;
import com.bytedance.ttgame.gamelive.player.webview.init.InitHelper;
import com.bytedance.ttgame.gamelive.player.webview.floating.PlayerProcessRenderService;
import com.bytedance.ttgame.gamelive.player.webview.floating.Upper30PlayerProcessRenderActivity;
import com.bytedance.ttgame.subprocessrenderview.SubProcessRenderView;
import com.bytedance.ttgame.subprocessrenderview.internal.SubprocessViewRenderer;
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderProxy;
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.mobile.legends.host.Phone;
import com.mobile.legends.host.ReactHost;
import com.mobile.legends.host.ShadowLocalServerSocket;
import com.mobile.legends.host.ShadowLocalSocket;
import gameserver.GameLiveSettingsServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The RN view RNTGameLivePlayer over the game activity: the view starts the live SDK, its page is
 * drawn by the player's render activity, and the view's props reach the page as LiveBridge calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowLocalSocket.class, ShadowLocalServerSocket.class,
        ReactHost.ShadowArguments.class, ReactHost.ShadowReactContext.class},
        instrumentedPackages = "com.facebook.react.bridge")
public class GameLivePlayerManagerTest {
    private static final String PAGE = "file:///android_asset/live.html";

    private final GameLivePlayerManager manager = new GameLivePlayerManager();
    private Activity game;
    private PlayerWrapperView view;
    private ActivityController<Upper30PlayerProcessRenderActivity> render;

    private static GameLiveSettingsServer settingsServer;

    @BeforeClass
    public static void startTheSettingsServer() throws Exception {
        settingsServer = new GameLiveSettingsServer(0, "{\"webview_player_config\": {\"floating_fps\": 30}}");
        System.setProperty("gamelive.settings.host", settingsServer.url());
    }

    @AfterClass
    public static void stopTheSettingsServer() {
        System.clearProperty("gamelive.settings.host");
        settingsServer.close();
    }

    @Before
    public void showTheViewInTheGame() throws Exception {
        // Each test is a new start of the app: its SDK sets up again.
        for (Field initialized : new Field[]{GameLiveSdk.class.getDeclaredField("initialized"),
                InitHelper.class.getDeclaredField("initialized")}) {
            initialized.setAccessible(true);
            initialized.set(null, false);
        }
        // The render proxy is kept for the process; each test has a new application.
        Field proxy = ViewRenderProxy.class.getDeclaredField("sInstance");
        proxy.setAccessible(true);
        proxy.set(null, null);
        for (Field map : new Field[]{ViewRenderProxy.class.getDeclaredField("sCallbacks"),
                ProxyRenderActivity.class.getDeclaredField("renderActivityMap"),
                SubprocessViewRenderer.class.getDeclaredField("pendingActions")}) {
            map.setAccessible(true);
            ((java.util.Map<?, ?>) map.get(null)).clear();
        }
        ReactHost.ShadowReactContext.events.clear();
        Phone.pid(4242);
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

    @After
    public void closeTheWindows() {
        FloatingManager.INSTANCE.closeAll();
        // The view leaves the screen, and with it the player's page events.
        ((ViewGroup) view.getParent()).removeView(view);
        idle();
        render.pause().stop().destroy();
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
        return find(render.get().getWindow().getDecorView(), PlayerWebView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The render side answers over its socket: waits, handing it new render requests, until done. */
    private boolean await(BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            feedRender();
        }
        return done.getAsBoolean();
    }

    private boolean pageCalled(String call) {
        return await(() -> call.equals(shadowOf(page()).getLastLoadedUrl()));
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
        for (int i = 0; i < 5000 && !loaded; i++) {
            SystemClock.sleep(2);
            shadowOf(Looper.getMainLooper()).runOneTask();
            loaded = PAGE.equals(shadowOf(page()).getLastLoadedUrl());
        }
        assertTrue(loaded);
        idle();
        assertTrue(pageCalled("javascript:LiveBridge.play()"));
        manager.pause(view, true);
        assertTrue(pageCalled("javascript:LiveBridge.pause()"));
        manager.pause(view, false);
        assertTrue(pageCalled("javascript:LiveBridge.play()"));
        manager.mute(view, true);
        assertTrue(await(() -> page().isMute()));
    }

    @Test
    public void theSdkKeepsThePlayerSettingsOfTheSettingsServer() throws Exception {
        // The server answers the SDK's caller only.
        assertTrue(await(() -> SharedPrefsUtils.getString("settings_data", game, "").contains("\"floating_fps\":30")));
    }

    /** The page asks for page type 1 through its bridge, as its script does. */
    private FloatingPlayerLayout openFloatingPlayer() throws Exception {
        return openFloatingPlayer(page());
    }

    private FloatingPlayerLayout openFloatingPlayer(PlayerWebView page) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("LiveBridge");
        bridge.getClass().getMethod("onChangePageType", int.class).invoke(bridge, 1);
        return shown(FloatingPlayerLayout.class);
    }

    /** The page that the render process draws into the window's render view. */
    private PlayerWebView pageOf(View window) {
        SubprocessViewRenderer renderer = ProxyRenderActivity.Companion.getRenderActivityMap()
                .get(String.valueOf(find(window, SubProcessRenderView.class).hashCode()));
        return find(renderer.getRenderView(), PlayerWebView.class);
    }

    private <T extends View> T window(Class<T> type) {
        return gameWindows().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Waits until the game shows a window of the type, and no other floating window, and until its
     * render view knows the render process: its buttons act only then.
     */
    private <T extends View> T shown(Class<T> type) {
        boolean ok = await(() -> gameWindows().stream().filter(FloatingWindowLayout.class::isInstance)
                .allMatch(type::isInstance) && window(type) != null);
        assertTrue(gameWindows().toString(), ok);
        T window = window(type);
        assertTrue(await(() -> find(window, SubProcessRenderView.class).isRemoteProcessAlive()));
        return window;
    }

    @Test
    public void thePageSwitchingToTypeOneOpensTheFloatingPlayerOverTheGame() throws Exception {
        FloatingPlayerLayout floating = openFloatingPlayer();
        assertTrue(ReactHost.ShadowReactContext.events.contains("onPlayerEvent:change_page_type"));
        assertTrue(floating.isAttachedToWindow());
    }

    @Test
    public void theFullscreenButtonOpensThePanelAndItsBackReturnsToTheFloatingPlayer() throws Exception {
        openFloatingPlayer().findViewById(R.id.bt_full_screen).performClick();
        shown(FullscreenPlayerView.class).findViewById(R.id.layout_parent).performClick();
        shown(FloatingPlayerLayout.class);
    }

    @Test
    public void thePanelPageSwitchingToTypeOneLeavesOneFloatingPlayer() throws Exception {
        openFloatingPlayer().findViewById(R.id.bt_full_screen).performClick();
        openFloatingPlayer(pageOf(shown(FullscreenPlayerView.class)));
        feedRender();
        assertEquals(1, gameWindows().stream().filter(FloatingPlayerLayout.class::isInstance).count());
    }

    @Test
    public void theFloatingBackOpensTheDetailDialogAndTheBackKeyClosesIt() throws Exception {
        openFloatingPlayer().findViewById(R.id.bt_back).performClick();
        DetailPlayerLayout detail = shown(DetailPlayerLayout.class);
        // The key reaches the dialog through its focused input view.
        detail.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(await(() -> window(FloatingWindowLayout.class) == null));
    }
}
