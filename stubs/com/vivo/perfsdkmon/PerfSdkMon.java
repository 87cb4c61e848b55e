// Stand-in for vivo's perf monitor (a device's own service) behind the local socket
// "perfsdkmon": keeps the JSON messages a game writes to it, answers a status request ("10")
// with the device's temperature ("1") or power mode ("2"), and reports changes of either to
// every connected game.
package com.vivo.perfsdkmon;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerfSdkMon {
    public static final String NAME = "perfsdkmon";

    /** Whether the device runs the monitor; without it a connect is refused. */
    public static boolean running = true;
    public static String temperature = "38";
    public static String powerMode = "0";
    public static final List<String> received = new ArrayList<>();
    private static final List<Connection> connections = new ArrayList<>();

    /** One game's connection: what the game reads and what it writes. */
    public static class Connection {
        public final PipedInputStream toGame = new PipedInputStream(4096);
        private final PipedOutputStream toGameWriter;
        public final OutputStream fromGame = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                handle(Connection.this, new String(b, off, len, StandardCharsets.UTF_8));
            }
        };

        Connection() throws IOException {
            toGameWriter = new PipedOutputStream(toGame);
        }

        void send(String message) throws IOException {
            toGameWriter.write(message.getBytes(StandardCharsets.UTF_8));
            toGameWriter.flush();
        }

        public void close() throws IOException {
            synchronized (connections) {
                connections.remove(this);
            }
            toGameWriter.close();
        }
    }

    public static Connection connect(String name) throws IOException {
        if (!running || !NAME.equals(name)) {
            throw new IOException("connection refused: " + name);
        }
        Connection connection = new Connection();
        synchronized (connections) {
            connections.add(connection);
        }
        return connection;
    }

    private static void handle(Connection connection, String message) throws IOException {
        synchronized (received) {
            received.add(message);
        }
        Log.d("perfsdkmon", "received " + message);
        try {
            JSONObject json = new JSONObject(message);
            if ("1".equals(json.optString("10"))) {
                connection.send(new JSONObject().put("1", temperature).toString());
            } else if ("2".equals(json.optString("10"))) {
                connection.send(new JSONObject().put("2", powerMode).toString());
            }
        } catch (org.json.JSONException e) {
            Log.d("perfsdkmon", "not json: " + message);
        }
    }

    /** The device's power mode changes and every connected game is told. */
    public static void devicePowerMode(String mode) throws Exception {
        powerMode = mode;
        List<Connection> targets;
        synchronized (connections) {
            targets = new ArrayList<>(connections);
        }
        for (Connection connection : targets) {
            connection.send(new JSONObject().put("2", mode).toString());
        }
    }
}
