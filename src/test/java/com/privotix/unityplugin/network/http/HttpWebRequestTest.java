package com.privotix.unityplugin.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** GETs against a server on this machine, through OkHttp (API 21+) and HttpURLConnection. */
@RunWith(RobolectricTestRunner.class)
public class HttpWebRequestTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "hello game".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Etag", "v1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Collector implements IAsyncCallback {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final CountDownLatch done = new CountDownLatch(1);
        IWebResponse response;

        @Override
        public OutputStream getOutputStream(int code) {
            return body;
        }

        @Override
        public InputStream getInputStream() {
            return null;
        }

        @Override
        public void onResult(IWebResponse response) {
            this.response = response;
            done.countDown();
        }
    }

    private static void check(IWebRequest request) throws InterruptedException {
        Collector collector = new Collector();
        request.setMethod("GET");
        request.begin(collector);
        assertTrue(collector.done.await(10, TimeUnit.SECONDS));
        assertEquals(200, collector.response.getCode());
        assertEquals("hello game", collector.body.toString());
        assertEquals("v1", collector.response.getHeaders().get("Etag"));
    }

    @Test
    public void getThroughOkHttp() throws InterruptedException {
        check(new HttpWebRequest(url));
    }

    @Test
    public void getThroughHttpUrlConnection() throws InterruptedException {
        check(new MyHttpURLConnectionWebRequest(url));
    }
}
