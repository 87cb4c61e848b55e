// Stand-in for the game's settings server of the live SDK (SettingsManager's
// service/settings/v3/ request): an HTTP server on a loopback port that answers the
// unite_game_live caller with the settings it was given, as {"message":"success","data":
// {"settings":...}}, and prints each request ("GAMELIVE-SETTINGS <path>?<query>").
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GameLiveSettingsServer implements AutoCloseable {
    private final HttpServer server;

    /** Port 0 takes a free port; settings is the JSON object of settings it hands out. */
    public GameLiveSettingsServer(int port, String settings) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service/settings/v3/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String request = exchange.getRequestURI().getPath() + "?" + query;
            System.out.println("GAMELIVE-SETTINGS " + request);
            boolean caller = query != null && query.contains("caller_name=unite_game_live");
            byte[] answer = (caller ? "{\"message\":\"success\",\"data\":{\"settings\":" + settings + "}}"
                    : "{\"message\":\"unknown caller\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(caller ? 200 : 400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The server's base URL, for the gamelive.settings.host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
