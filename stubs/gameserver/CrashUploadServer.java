// Stand-in for the maker's crash collection server, to which the crash SDK stand-in (Npth's
// upload.f) posts its reports: an HTTP server on a loopback port that prints each request's path
// and body ("CRASH-UPLOAD <path> <body>"), keeps it, and answers {"message":"success"}.
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CrashUploadServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> uploads = new ArrayList<>();

    /** Port 0 takes a free port; see url(). */
    public CrashUploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String upload = exchange.getRequestURI().getPath() + " " + body;
            System.out.println("CRASH-UPLOAD " + upload);
            synchronized (uploads) {
                uploads.add(upload);
                uploads.notifyAll();
            }
            byte[] answer = "{\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The server's base URL, for the npth.upload.host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits up to timeoutMs for the n-th upload (from 1); null if it does not come. */
    public String await(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (uploads) {
            while (uploads.size() < n && System.currentTimeMillis() < end) {
                uploads.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return uploads.size() >= n ? uploads.get(n - 1) : null;
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
