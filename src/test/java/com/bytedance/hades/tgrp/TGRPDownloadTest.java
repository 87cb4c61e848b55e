package com.bytedance.hades.tgrp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.bytedance.hades.downloader.HadesDownloadTest;
import com.bytedance.hades.tgrp.api.ResInfo;
import com.bytedance.hades.tgrp.api.TGRPBatchDownloadListener;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPGlobalDownloadListener;
import com.bytedance.hades.tgrp.api.TGRPInitListener;
import com.bytedance.hades.tgrp.api.TGRPService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A TGRP resource pack read from an index on 127.0.0.1: init lists its resources, and a batch by
 * label downloads them through the libhades stand-in into the pack's folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TGRPDownloadTest {
    private HttpServer server;
    private final byte[] a = new byte[3000];
    private final byte[] b = new byte[70000];
    private final byte[] c = new byte[100];

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private void serve(String path, byte[] data) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        Random random = new Random(11);
        random.nextBytes(a);
        random.nextBytes(b);
        random.nextBytes(c);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // c.bin's index line gives a wrong MD5
        serve("/pack/index.txt", ("base/a.bin " + a.length + " " + md5(a) + " base\n"
                + "base/sub/b.bin " + b.length + " " + md5(b) + " base\n\n"
                + "extra/c.bin " + c.length + " " + md5(a) + " extra\n").getBytes("UTF-8"));
        serve("/pack/base/a.bin", a);
        serve("/pack/base/sub/b.bin", b);
        serve("/pack/extra/c.bin", c);
        server.start();
        TGRPService.init(HadesDownloadTest.depend(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A downloader for a new pack, initialised from the index; returns the init listener's lists. */
    private TGRPDownloader initPack(String key, File dir, String index, final List<String> initCalls) throws Exception {
        TGRPDownloader downloader = TGRPService.getInstance().obtain(RuntimeEnvironment.getApplication(), key, dir.getAbsolutePath());
        final CountDownLatch inited = new CountDownLatch(1);
        downloader.registerInitListener(new TGRPInitListener() {
            public void onInitSuccess(ResInfo[] full, ResInfo[] diff, ResInfo[] deleted) {
                for (ResInfo info : full) {
                    initCalls.add(info.getResPath() + ":" + info.getDataLength());
                }
                inited.countDown();
            }

            public void onInitFail(int errorCode, String errorMsg) {
                initCalls.add("fail:" + errorCode);
                inited.countDown();
            }
        });
        downloader.init(new TGRPDownloader.InitConfig.Builder(
                "http://127.0.0.1:" + server.getAddress().getPort() + index).build());
        assertTrue(inited.await(10, TimeUnit.SECONDS));
        return downloader;
    }

    /** Downloads the label's batch and returns its listener calls. */
    private List<String> downloadLabel(TGRPDownloader downloader, String label, final List<String> globalCalls) throws Exception {
        final List<String> calls = new ArrayList<>();
        final CountDownLatch ended = new CountDownLatch(2);
        int batchId = downloader.createBatchByLabel(label);
        downloader.registerGlobalDownloadListener(new TGRPGlobalDownloadListener() {
            public void onAddToDownloadQueue(ResInfo[] queued) { globalCalls.add("queued:" + queued.length); }
            public void onProgress(long downloaded, long total) {}
            public void onDownloadQueueEmpty(ResInfo[] downloaded, ResInfo[] failed, int status, String msg) {
                globalCalls.add("empty:" + downloaded.length + "/" + failed.length + " status " + status);
                ended.countDown();
            }
            public void onAllResDownloadSuccess() { globalCalls.add("all"); }
        });
        downloader.registerBatchListener(batchId, new TGRPBatchDownloadListener() {
            public void onBatchStart(int id, long cur, long total, ResInfo[] downloaded, ResInfo[] notDownloaded) {
                calls.add("start:" + total + " todo " + notDownloaded.length);
            }
            public void onBatchProgress(int id, long cur, long total, double speed, ResInfo[] downloading) {
                if (calls.size() == 1) calls.add("progress");
            }
            public void onBatchEnd(int id, ResInfo[] downloaded, ResInfo[] notDownloaded, int errorCode, String errorMsg) {
                calls.add("end:" + errorCode + " downloaded " + downloaded.length + " not " + notDownloaded.length);
                ended.countDown();
            }
        });
        downloader.startDownload(batchId);
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        return calls;
    }

    @Test
    public void batchByLabelDownloadsThePackFilesWithTheirBytes() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tgrp");
        List<String> initCalls = new ArrayList<>();
        TGRPDownloader downloader = initPack("pack1", dir, "/pack/index.txt", initCalls);
        assertEquals(Arrays.asList("base/a.bin:3000", "base/sub/b.bin:70000", "extra/c.bin:100"), initCalls);
        assertEquals(3, downloader.getResCount());

        List<String> global = new ArrayList<>();
        List<String> calls = downloadLabel(downloader, "base", global);

        assertEquals(Arrays.asList("start:73000 todo 2", "progress", "end:0 downloaded 2 not 0"), calls);
        assertEquals(Arrays.asList("queued:2", "empty:2/0 status 0"), global);
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "pack1/base/a.bin").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "pack1/base/sub/b.bin").toPath()));
        assertTrue(downloader.isResFileCorrect("base/sub/b.bin"));
        assertFalse(downloader.isResFileDownloaded("extra/c.bin"));
        assertEquals(73000, downloader.getDownloadedBytesByLabel("base"));
        assertEquals(73100, downloader.getAllResDataTotalBytes());
    }

    @Test
    public void resourceNotMatchingItsMd5FailsTheBatchAndIsRemoved() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tgrp");
        TGRPDownloader downloader = initPack("pack2", dir, "/pack/index.txt", new ArrayList<>());

        List<String> global = new ArrayList<>();
        List<String> calls = downloadLabel(downloader, "extra", global);

        assertEquals("end:-1 downloaded 0 not 1", calls.get(calls.size() - 1));
        assertEquals("empty:0/1 status -1", global.get(global.size() - 1));
        assertFalse(new File(dir, "pack2/extra/c.bin").exists());
    }

    @Test
    public void missingIndexFailsInit() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tgrp");
        List<String> initCalls = new ArrayList<>();
        TGRPDownloader downloader = initPack("pack3", dir, "/pack/missing.txt", initCalls);

        assertEquals(1, initCalls.size());
        assertTrue(initCalls.get(0), initCalls.get(0).startsWith("fail:"));
        assertFalse(downloader.isInited());
    }
}
