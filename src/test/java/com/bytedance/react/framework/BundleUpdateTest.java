package com.bytedance.react.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.react.framework.acitive.ResultCallback;
import com.bytedance.react.framework.core.BRNManager;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.gsdk.gumiho.unity.GumihoUnity;

import gameserver.GumihoServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bundle update check: the backend lists the bundles, and each is downloaded into the
 * module's bundle folder, where pages find it.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdateTest {
    @Rule
    public TemporaryFolder backendData = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updateCheckDownloadsTheListedBundlesFromTheBackend() throws Exception {
        File module = backendData.newFolder("bundles", "act_home");
        Files.write(new File(module, "bundle.json").toPath(), "{\"version\":\"2.0\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(module, "index.bundle").toPath(), "AppRegistry.registerComponent()".getBytes(StandardCharsets.UTF_8));
        try (GumihoServer backend = new GumihoServer(0, backendData.getRoot())) {
            RNGame.start(backend.url());
            UnityPlayer.sentMessages.clear();
            GumihoUnity.getInstance().InitRNBundle("GumihoCallback", "OnInitRNBundle");

            File downloaded = new File(app.getFilesDir(), "gumiho_rn/bundles/act_home/index.bundle");
            for (int i = 0; i < 200 && UnityPlayer.sentMessages.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            assertEquals("[GumihoCallback OnInitRNBundle success]", UnityPlayer.sentMessages.toString());
            assertEquals("AppRegistry.registerComponent()", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
            assertTrue(RNUtil.jsFileExits("act_home"));
        }
    }

    @Test
    public void aBundleListWithoutAModeFailsTheRequest() throws Exception {
        HttpServer backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"data\":{\"packages\":[]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backend.start();
        try {
            RNGame.start("http://127.0.0.1:" + backend.getAddress().getPort() + "/");
            List<String> results = new CopyOnWriteArrayList<>();
            BRNManager.newInstance().getActivityBundleV2(new ResultCallback() {
                @Override
                public void onsucess(List<String> list) {
                    results.add("success " + list);
                }

                @Override
                public void onfail(String message) {
                    results.add(message);
                }
            });
            for (int i = 0; i < 200 && results.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            assertEquals("[getActivityBundleV2 error, mode=null]", results.toString());
        } finally {
            backend.stop(0);
        }
    }
}
