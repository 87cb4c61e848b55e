package com.privotix.unityplugin.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.mobile.legends.host.Phone;
import com.privotix.sdk.res.IBgPreDownloadServer;
import com.sun.net.httpserver.HttpServer;
import com.privotix.sdk.res.IPreDownloadCallback;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.AppInitProvider;
import com.privotix.unityplugin.TransActivity;
import com.privotix.unityplugin.res.download.ResContextDownload;
import com.privotix.unityplugin.res.share.TouchTransmissionFileProvider;
import com.privotix.unityplugin.res.share.TouchTransmissionServer;
import com.privotix.unityplugin.res.share.TouchTransmissionService;
import com.transsion.touchshare.ITouchTransmissionCallback;
import com.transsion.touchshare.ITouchTransmissionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A test-side client binds the pre-download and touch-transmission services (which load the
 * libhttp_downloader stand-in built by Maven) and gets its answers through the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResServicesTest {
    private Application app;
    private File persist;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.legends.appinitprovider");
        persist = new File(app.getFilesDir(), "persist");
        persist.mkdirs();
        app.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE).edit()
                .putString("__x__PersistPath_x__KEY__", persist.getAbsolutePath()).commit();
        // The release path loads the library from the private libs dir.
        File lib = null;
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            if (new File(dir, System.mapLibraryName("http_downloader")).isFile()) {
                lib = new File(dir, System.mapLibraryName("http_downloader"));
            }
        }
        Files.copy(lib.toPath(), new File(app.getDir("libs", 0), "libhttp_downloader.so").toPath());
    }

    @After
    public void tearDown() throws Exception {
        setDebug(false);
    }

    private static void setDebug(boolean debug) throws Exception {
        Field f = AppInfo.class.getDeclaredField("mIsDebugMode");
        f.setAccessible(true);
        f.setBoolean(null, debug);
    }

    /** Binds the service the way a client app does and returns the binder it is handed. */
    private IBinder bind(Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
        return Phone.bind(cls.getName());
    }

    private static String next(BlockingQueue<String> events) throws InterruptedException {
        String e = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", e);
        return e;
    }

    /** Binds the pre-download service and registers a callback that queues "name=args". */
    private IBgPreDownloadServer preDownloadServer(final BlockingQueue<String> events) throws Exception {
        IBgPreDownloadServer server = IBgPreDownloadServer.Stub.asInterface(bind(ResPreDownloadService.class));
        server.registerPreDownloadEventCallback(new IPreDownloadCallback.Stub() {
            @Override
            public void onEvent(String name, String args) {
                events.add(name + "=" + args);
            }
        });
        return server;
    }

    /** An HTTP server on 127.0.0.1 with a.pak (5 bytes) and b.pak (7 bytes) under /pack/; it notes each request line. */
    private static HttpServer packServer(final List<String> requests) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/pack/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol());
            String name = exchange.getRequestURI().getPath().substring(6);
            byte[] body = name.equals("a.pak") ? new byte[5] : name.equals("b.pak") ? new byte[7] : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
        http.start();
        return http;
    }

    @Test
    public void preDownloadFetchesTheListedFilesAndReportsEachCall() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        IBgPreDownloadServer server = preDownloadServer(events);
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer http = packServer(requests);
        String config = "{\"url\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/pack/\",\"files\":[\"a.pak\",\"b.pak\"]}";
        try {
            server.startPreDownload(config);
            assertEquals("PreDownloadStarted=" + config, next(events));
            assertEquals("PreDownloadProgress={\"file\":\"a.pak\",\"bytes\":5,\"done\":1,\"count\":2}", next(events));
            assertEquals("PreDownloadProgress={\"file\":\"b.pak\",\"bytes\":7,\"done\":2,\"count\":2}", next(events));
            assertEquals("PreDownloadFinished={\"a.pak\":5,\"b.pak\":7}", next(events));
        } finally {
            http.stop(0);
        }
        assertEquals("[GET /pack/a.pak HTTP/1.0, GET /pack/b.pak HTTP/1.0]", requests.toString());

        server.getPreDownloadFilesInfo();
        String info = next(events);
        assertTrue(info, info.equals("PreDownloadFilesInfo={\"a.pak\":5,\"b.pak\":7}") || info.equals("PreDownloadFilesInfo={\"b.pak\":7,\"a.pak\":5}"));

        server.deletePreDownloadFiles(new String[]{"a.pak", "missing.pak"});
        assertEquals("PreDownloadFilesDeleted=1", next(events));
        assertTrue(!new File(persist, "dragon2017/assets/predownload/a.pak").exists());

        server.pausePreDownload();
        assertEquals("PreDownloadPaused=idle", next(events));
        assertEquals(0, server.getVersion());
    }

    @Test
    public void preDownloadStopsAtAFileTheServerLacks() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        IBgPreDownloadServer server = preDownloadServer(events);
        HttpServer http = packServer(new CopyOnWriteArrayList<String>());
        try {
            server.startPreDownload("{\"url\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/pack\",\"files\":[\"gone.pak\",\"a.pak\"]}");
            next(events);
            assertEquals("PreDownloadFailed={\"file\":\"gone.pak\",\"error\":\"HTTP 404\"}", next(events));
        } finally {
            http.stop(0);
        }
        assertTrue(!new File(persist, "dragon2017/assets/predownload/gone.pak").exists());
        assertTrue(!new File(persist, "dragon2017/assets/predownload/a.pak").exists());
    }

    @Test
    public void preDownloadServiceGivesNoBinderWithoutPersistPath() {
        app.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE).edit().clear().commit();
        Intent intent = new Intent(app, ResPreDownloadService.class);
        assertNull(Robolectric.buildService(ResPreDownloadService.class, intent).create().get().onBind(intent));
    }

    @Test
    public void aServiceDestroyedWithoutAnUnregisterDestroysItsNativeDownloader() throws Exception {
        Intent intent = new Intent(app, ResPreDownloadService.class);
        ServiceController<ResPreDownloadService> service = Robolectric.buildService(ResPreDownloadService.class, intent).create();
        service.get().onBind(intent);
        ResContextDownload context = ResContextDownload.getResContextDownload();
        // the client unbinds without unregistering, and the system destroys the service
        service.destroy();
        assertTrue(context.mExecutorService.awaitTermination(10, TimeUnit.SECONDS));
        assertFalse(context.isNativeCreated());
    }

    /** Collects the transmission callbacks as "kind:value" strings. */
    private static ITouchTransmissionCallback collector(final BlockingQueue<String> events) {
        return new ITouchTransmissionCallback.Stub() {
            @Override
            public void onProgressUpdate(int progress) {
                events.add("progress:" + progress);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error:" + code);
            }

            @Override
            public void onResourcesReady(String json) {
                events.add("ready:" + json);
            }
        };
    }

    @Test
    public void transmissionClientGetsPackageJsonAndItsUri() throws Exception {
        setDebug(true); // the game-space environment test skips the caller check
        File res = new File(persist, "dragon2017/assets/res/b.bin");
        res.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(res)) {
            out.write(new byte[3]);
        }
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        ITouchTransmissionService server = ITouchTransmissionService.Stub.asInterface(bind(TouchTransmissionService.class));

        server.prepareResources("key1", collector(events));
        assertEquals("progress:0", next(events));
        assertEquals("progress:50", next(events));
        assertEquals("progress:100", next(events));
        String json = "{\"key\":\"key1\",\"count\":1,\"files\":{\"res/b.bin\":3}}";
        assertEquals("ready:" + json, next(events));

        Uri uri = Uri.parse(server.getTransmissionUri());
        assertEquals("com.mobile.legends.transmission.fileprovider", uri.getAuthority());
        Robolectric.buildContentProvider(TouchTransmissionFileProvider.class).create();
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(json, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void transmissionRejectsUntrustedCaller() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        ITouchTransmissionService server = ITouchTransmissionService.Stub.asInterface(bind(TouchTransmissionService.class));
        server.prepareResources("key1", collector(events));
        assertEquals("error:" + TouchTransmissionServer.ERROR_UNTRUSTED_CALLER, next(events));
    }

    /** The trampoline an outside caller starts to wake the process shows nothing. */
    @Test
    public void transActivityFinishesAtOnce() {
        assertTrue(Robolectric.buildActivity(TransActivity.class).create().get().isFinishing());
    }
}
