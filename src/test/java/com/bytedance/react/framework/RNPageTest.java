package com.bytedance.react.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.zalrolio.internal.BrnWindow;
import com.bytedance.react.framework.core.BRNBundleManager;
import com.bytedance.react.framework.core.BRNLoaderManager;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.BRNWindowCallback;
import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.IBRNWindow;
import com.facebook.react.ReactInstanceManager;
import com.weltara.sdk.gsdk.gumiho.unity.GumihoUnity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * RN pages and windows opened from their URLs over the game, up to the React instance that would
 * run their bundle (no JavaScript runs on a desktop JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class RNPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;

    @Before
    public void initGumiho() throws Exception {
        game = RNGame.start("http://127.0.0.1:9/");
        // sandbox mode logs the container's steps, where the test reads the bundle it loads
        GumihoUnity.getInstance().SetSandbox(true);
        // what the activities backend answers for this game: full bundles, one per module
        BRNManager.newInstance().setBundleMode(2);
    }

    @After
    public void closeWindows() {
        BRNWindowManager.popAll(game);
    }

    /** A downloaded bundle of the module, as the bundle downloader leaves it. */
    private File downloadBundle(String module, String moduleName) throws Exception {
        File dir = new File(app.getFilesDir(), "gumiho_rn/bundles/" + module);
        dir.mkdirs();
        Files.write(new File(dir, "bundle.json").toPath(), ("{\"version\":\"1.2\",\"modules\":{\"" + moduleName
                + "\":{\"fileName\":\"index\",\"version\":\"1.2\"}}}").getBytes(StandardCharsets.UTF_8));
        File bundle = new File(dir, "index.bundle");
        Files.write(bundle.toPath(), "AppRegistry.registerComponent()".getBytes(StandardCharsets.UTF_8));
        return bundle;
    }

    private static String loaderLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void pageUrlStartsTheRNActivityThatRunsTheModuleBundle() throws Exception {
        File bundle = downloadBundle("act_home", "ActHome");
        String url = "snssdk1://rnpage?rctModule=act_home&rctModuleName=ActHome&rctModuleParams=%7B%22type%22%3A%222%22%7D";

        assertTrue(BRNBundleManager.startRNPage(game, url));

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SkipGumihoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("act_home", page.getStringExtra("rctModule"));
        assertEquals("ActHome", page.getStringExtra("rctModuleName"));
        assertEquals(url, page.getStringExtra("rnUrl"));
        assertEquals(1, page.getIntExtra("fromWhere", 0));
        assertNotNull(page.getBundleExtra("core_data").getBinder("core_data"));
        Bundle params = page.getBundleExtra("ParamBundle");
        assertEquals("2", params.getString("type"));
        assertEquals("1.2", params.getString("moduleVersion"));
        assertNotNull(params.getString("windowId"));

        // The page runs in the ":gumiho" process, which one JVM cannot be: it starts without the
        // binder to the main process.
        page.removeExtra("core_data");
        SkipGumihoActivity activity = Robolectric.buildActivity(SkipGumihoActivity.class, page).setup().get();
        assertNotNull(activity.getReactInstanceManager());
        assertTrue(loaderLog(), loaderLog().contains("module ActHome runs bundle " + bundle.getPath()));
    }

    @Test
    public void windowUrlOpensAWindowOverTheGameThatHidesAndCloses() throws Exception {
        File bundle = downloadBundle("act_float", "ActFloat");
        String[] windowId = new String[1];
        BRNBundleManager.startRNPage(game, "snssdk1://window?rctModule=act_float&rctModuleName=ActFloat", new BRNWindowCallback() {
            @Override
            public void onSuccess(String result) {
                windowId[0] = result;
            }

            @Override
            public void onFailed(String code) {
            }
        }, "game7", new java.util.HashMap<String, Object>(), null);

        IBRNWindow window = BRNWindowManager.getWindow(windowId[0]);
        assertTrue(window instanceof BrnWindow);
        assertEquals("game7", window.getInGameId());
        assertTrue(window.isShow());
        assertTrue(loaderLog(), loaderLog().contains("module ActFloat runs bundle " + bundle.getPath()));
        assertNull(shadowOf(app).getNextStartedActivity());

        boolean[] result = new boolean[1];
        BRNWindowManager.hide(game, windowId[0], success -> result[0] = success);
        assertTrue(result[0]);
        assertFalse(window.isShow());
        BRNWindowManager.closeWindow(game, windowId[0], success -> result[0] = success);
        assertTrue(result[0]);
        assertNull(BRNWindowManager.getWindow(windowId[0]));
    }

    @Test
    public void pageWithoutBundleFailsAndIsQueuedForDownload() {
        String[] failure = new String[1];
        boolean opened = BRNBundleManager.startRNPage(game, "snssdk1://rnpage?rctModule=act_none&rctModuleName=ActNone", new BRNWindowCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(String code) {
                failure[0] = code;
            }
        }, "", new java.util.HashMap<String, Object>(), null);

        assertFalse(opened);
        assertEquals("-1", failure[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The common instance preloaded for one orientation, as a page's teardown preloads it. */
    @SuppressWarnings("unchecked")
    private ReactInstanceManager preloadCommon(boolean land) throws Exception {
        BRNLoaderManager.preloadCommon(app, 1, land);
        Field cache = BRNLoaderManager.class.getDeclaredField("sPreloadCommon");
        cache.setAccessible(true);
        return ((Map<Integer, BRNLoaderManager.PreloadBundle>) cache.get(null)).get(1).instanceManager;
    }

    @Test
    public void aCommonPreloadedForTheOtherOrientationIsDestroyed() throws Exception {
        File common = new File(RNConfig.getModulePath(RNConfig.RN_FILE_COMMON_MODULE), RNConfig.COMMON_FILE_INDEX);
        common.getParentFile().mkdirs();
        Files.write(common.toPath(), "var common;".getBytes(StandardCharsets.UTF_8));

        // preloaded again for the other orientation, the first instance is replaced
        ReactInstanceManager landscape = preloadCommon(true);
        ReactInstanceManager portrait = preloadCommon(false);
        assertFalse(landscape.hasStartedCreatingInitialContext());
        // a landscape page takes none, and the portrait one is dropped
        assertTrue(portrait.hasStartedCreatingInitialContext());
        assertNull(BRNLoaderManager.getPreloadCommon(app, 1, true));
        assertFalse(portrait.hasStartedCreatingInitialContext());
    }
}
