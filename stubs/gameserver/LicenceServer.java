// Stand-in for the uk.ixtevio launcher's licence server: an HTTPS server on a loopback port that
// takes the posted login form (user=...&pass=...) and refuses every key, answering in the form
// the launcher reads, "status|expiry|message", with a status other than "1". Its certificate is
// made for the run (RunCertificate); clientSocketFactory() is the phone's trust in it. The
// start command starts it when the uk.ixtevio launcher is chosen and points MainActivity.URL here.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class LicenceServer implements AutoCloseable {
    private final HttpsServer server;
    private final SSLContext context;

    public LicenceServer() throws Exception {
        context = RunCertificate.context();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Sockets that trust this server's certificate, as a phone that has it installed. */
    public SSLSocketFactory clientSocketFactory() {
        return context.getSocketFactory();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = "";
        String key = "";
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            String value = field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "";
            if (field[0].equals("user")) {
                user = value;
            } else if (field[0].equals("pass")) {
                key = value;
            }
        }
        String message = key.isEmpty() ? "PLEASE ENTER YOUR KEY" : "INVALID KEY";
        System.out.println("LICENCE refused user '" + user + "': " + message);
        byte[] body = ("0|-|" + message).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
