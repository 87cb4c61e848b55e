// Stand-in for the game's report server, to which SDKCommonReport sends its framed TCP reports
// (one connection a report): it listens on a loopback port, takes each frame apart and prints it.
// The start command starts it on the report port that assets/version/android/version.xml names.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReportServer implements AutoCloseable {
    private final ServerSocket socket;
    private final List<String> reports = new ArrayList<>();

    public ReportServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "ReportServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** The reports received so far, in order. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept(); InputStream in = client.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                for (String report : frames(bytes.toByteArray())) {
                    System.out.println("REPORT " + report);
                    synchronized (reports) {
                        reports.add(report);
                    }
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("REPORT connection failed: " + e);
                }
            }
        }
    }

    /** A frame is 0x02, the content's byte length in decimal, ',', the content, ten zero bytes. */
    static List<String> frames(byte[] data) {
        List<String> frames = new ArrayList<>();
        int pos = 0;
        while (pos < data.length && data[pos] == 0x02) {
            int comma = pos + 1;
            while (comma < data.length && data[comma] != ',') {
                comma++;
            }
            int length = Integer.parseInt(new String(data, pos + 1, comma - pos - 1, StandardCharsets.US_ASCII));
            frames.add(new String(data, comma + 1, length, StandardCharsets.UTF_8));
            pos = comma + 1 + length + 10;
        }
        return frames;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
