/*
 * Owns the socket client and one handler thread that serializes all socket work: message 0
 * connects to the local address "perfsdkmon" and starts the reader thread, message 1 writes a
 * JSONObject as text. Because both run on one looper, writes queued after a connect never overtake
 * it.
 */
package selvilio.socket;

import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

public class SocketWorker {

    public final SocketClient client = new SocketClient();
    /**
     * Set by SocketSelviLio when it queues the connect and cleared by its endGame; this class
     * never reads it.
     */
    public boolean connected = false;

    public final HandlerThread thread = new HandlerThread("SelviLio");
    public final Handler handler;

    public SocketWorker() {
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 在这里处理接收到的消息
                switch (msg.what) {
                    case 0:
                        // 连接套接字，最多尝试三次
                        int attempts = 0;
                        // Up to three attempts, one second apart; a success breaks out at once, so
                        // a first-try connect never sleeps, while three failures block the handler
                        // thread for about three seconds.
                        while (attempts < 3) {
                            try {
                                client.socket.connect(new LocalSocketAddress("perfsdkmon"));
                            } catch (IOException e) {
                                Log.d("selvilio", "vivo socket connect failed");
                                e.printStackTrace();
                                try {
                                    Thread.sleep(1000L);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                attempts++;
                                continue;
                            }
                            break;
                        }
                        // Starts after the loop whether or not any attempt succeeded.
                        new Thread(new SocketReader(client)).start();
                        break;
                    case 1:
                        // 写入 JSON 消息
                        try {
                            JSONObject json = (JSONObject) msg.obj;
                            OutputStream out = client.socket.getOutputStream();
                            // Objects are written back to back with no delimiter; getBytes uses
                            // the platform default charset.
                            out.write(json.toString().getBytes());
                            out.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

    }
}
