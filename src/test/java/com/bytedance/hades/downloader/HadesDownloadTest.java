package com.bytedance.hades.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.api.data.DownloadConfig;
import com.bytedance.hades.downloader.api.data.DownloadErrorCode;
import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiConfig;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.bytedance.hades.downloader.impl.notification.NotificationService;
import com.bytedance.hades.tgrp.api.TGRPDepend;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A hades download from a server on 127.0.0.1, through the libhades stand-in and the OkHttp
 * connection, lands in the file asked for and reports through the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HadesDownloadTest {
    private HttpServer server;
    private final byte[] body = new byte[200 * 1024];

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/res.bin", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/small.bin", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, 1000);
            }
        });
        server.createContext("/missing.bin", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        if (!DownloaderImpl.isInitialized()) {
            Downloader.init(depend(RuntimeEnvironment.getApplication()));
        }
    }

    /** The host's values for the downloader and the TGRP service. */
    public static TGRPDepend depend(final Context app) {
        return new TGRPDepend() {
            public String getAppId() { return "1"; }
            public String getAppChannel() { return "test"; }
            public String getDeviceId() { return "device"; }
            public String getDownloadSetting() { return ""; }
            public int getServerRegion() { return 0; }
            public Context getContext() { return app; }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until done[0] or 10 s. */
    private static void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Downloads url into dir/name and returns the listener calls ("Status:curBytes"). */
    private List<String> download(String path, File dir, String name) throws Exception {
        return download(path, dir, name, false, false, null);
    }

    /**
     * With resumeFromNotification the task is paused first and resumed by the notification's
     * button click.
     */
    private List<String> download(String path, File dir, String name, boolean resumeFromNotification, boolean notify, String md5) throws Exception {
        final List<String> calls = new ArrayList<>();
        final boolean[] done = new boolean[1];
        IDownloadListener listener = new IDownloadListener() {
            public void OnPrepare(DownloadInfo i) { calls.add("Prepare"); }
            public void OnStart(DownloadInfo i) { calls.add("Start"); }
            public void OnProgress(DownloadInfo i) { calls.add("Progress:" + i.getCurBytes()); }
            public void OnPause(DownloadInfo i) { calls.add("Pause"); }
            public void OnSuccess(DownloadInfo i) { calls.add("Success:" + i.getCurBytes() + "/" + i.getTotalBytes()); done[0] = true; }
            public void OnFail(DownloadInfo i) { calls.add("Fail:" + i.getErrCode()); done[0] = true; }
            public void OnCancel(DownloadInfo i) { calls.add("Cancel"); done[0] = true; }
        };
        String url = url(path);
        // create then start: the listener is stored before the engine reports anything
        int id = Downloader.getInstance().create(new DownloadConfig.Builder(url)
                .setSavePath(dir.getAbsolutePath()).setFileName(name)
                .setShowNotification(notify).setNotificationName("Pack").setMd5(md5)
                .setDownloadListener(listener).build());
        if (resumeFromNotification) {
            Downloader.getInstance().pause(id);
            Intent click = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
                    .setAction("com.bytedance.hades.downloader.CLICK_BTN")
                    .putExtra("extra_notification_click_task_id", id)
                    .putExtra("extra_notification_click_status", -2);
            Robolectric.buildService(NotificationService.class, click).create().startCommand(0, 1);
        } else {
            Downloader.getInstance().start(id);
        }
        waitFor(done);
        return calls;
    }

    @Test
    public void downloadLandsInTheFileWithProgressAndSuccess() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        List<String> calls = download("/res.bin", dir, "res.bin");

        assertArrayEquals(body, Files.readAllBytes(new File(dir, "res.bin").toPath()));
        assertEquals("Prepare", calls.get(0));
        assertEquals("Start", calls.get(1));
        assertTrue(calls.toString(), calls.get(2).startsWith("Progress:"));
        assertEquals("Success:" + body.length + "/" + body.length, calls.get(calls.size() - 1));
    }

    @Test
    public void notificationButtonResumesPausedDownload() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        List<String> calls = download("/res.bin", dir, "resumed.bin", true, false, null);

        assertEquals("Pause", calls.get(0));
        assertEquals("Success:" + body.length + "/" + body.length, calls.get(calls.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "resumed.bin").toPath()));
    }

    @Test
    public void downloadWithNotificationPostsIt() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        download("/res.bin", dir, "notified.bin", false, true, null);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** Downloads each path into dir under its own name as one multi-file task; returns the group's calls. */
    private List<String> downloadMulti(File dir, String... paths) throws Exception {
        final List<String> calls = new ArrayList<>();
        final boolean[] done = new boolean[1];
        IDownloadMultiListener listener = new IDownloadMultiListener() {
            public void OnMultiStart(DownloadMultiInfo i) { calls.add("Start"); }
            public void OnMultiProgress(DownloadMultiInfo i) { calls.add("Progress"); }
            public void OnMultiPause(DownloadMultiInfo i) { calls.add("Pause"); }
            public void OnMultiSuccess(DownloadMultiInfo i) {
                calls.add("Success:" + i.getCurBytes() + " files:" + i.getDownloadedFilesCount() + "/" + i.getTotalFilesCount());
                done[0] = true;
            }
            public void OnMultiFail(DownloadMultiInfo i) {
                calls.add("Fail files:" + i.getDownloadedFilesCount() + "/" + i.getTotalFilesCount());
                done[0] = true;
            }
            public void OnMultiCancel(DownloadMultiInfo i) { calls.add("Cancel"); done[0] = true; }
        };
        List<DownloadConfig> configs = new ArrayList<>();
        for (String path : paths) {
            configs.add(new DownloadConfig.Builder(url(path))
                    .setSavePath(dir.getAbsolutePath()).setFileName("multi" + path.replace('/', '-')).build());
        }
        int id = Downloader.getInstance().create(new DownloadMultiConfig.Builder(configs)
                .setDownloadMultiListener(listener).build());
        Downloader.getInstance().start(id);
        waitFor(done);
        return calls;
    }

    @Test
    public void multiFileDownloadLandsEachFileAndReportsTheGroup() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        List<String> calls = downloadMulti(dir, "/res.bin", "/small.bin");

        assertArrayEquals(body, Files.readAllBytes(new File(dir, "multi-res.bin").toPath()));
        assertArrayEquals(Arrays.copyOf(body, 1000), Files.readAllBytes(new File(dir, "multi-small.bin").toPath()));
        assertEquals("Start", calls.get(0));
        assertEquals("Success:" + (body.length + 1000) + " files:2/2", calls.get(calls.size() - 1));
    }

    @Test
    public void multiFileDownloadFailsAtAMissingFileAndStops() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        List<String> calls = downloadMulti(dir, "/missing.bin", "/small.bin");

        assertEquals("Fail files:0/2", calls.get(calls.size() - 1));
        assertTrue(!new File(dir, "multi-small.bin").exists());
    }

    @Test
    public void httpErrorReportsFailWithItsHttpCode() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        List<String> calls = download("/missing.bin", dir, "missing.bin");
        assertEquals("Fail:" + DownloadErrorCode.ERROR_HTTP_404, calls.get(calls.size() - 1));
    }

    @Test
    public void wrongMd5FailsTheDownloadAndDropsTheFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        List<String> calls = download("/small.bin", dir, "bad-md5.bin", false, false, "00000000000000000000000000000000");
        assertEquals("Fail:" + DownloadErrorCode.ERROR_MD5_INVALID, calls.get(calls.size() - 1));
        assertTrue(!new File(dir, "bad-md5.bin").exists());
    }
}
