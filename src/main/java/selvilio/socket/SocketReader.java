/*
 * Runs on its own thread, reading the client's socket until end of stream or an exception and
 * handing each chunk to dispatchMessage as a string.
 */
package selvilio.socket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SocketReader implements Runnable {

    public final SocketClient client;

    public SocketReader(SocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            InputStream in = client.socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[502]; // 数据缓冲区


            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                // Each read, at most 502 bytes, is dispatched as one message, so text that arrives
                // across two reads reaches dispatchMessage as two calls.
                client.dispatchMessage(out.toString());
                out.reset(); // 重置缓冲区，准备接收新的消息
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
