package com.mobile.legends.host;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;

import com.vivo.perfsdkmon.PerfSdkMon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The phone's local (Unix) sockets, which Robolectric lacks: a connect reaches the app's own
 * server listening under that name (ShadowLocalServerSocket) or the device service listening
 * under it (vivo's perf monitor stand-in), else it is refused as on a phone. Both ends belong to
 * this app, so the peer's credentials are this process's.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private PerfSdkMon.Connection connection;

    /** A connection to a server of this app: what this end reads and writes. */
    private InputStream in;
    private OutputStream out;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        if (connection != null || in != null) {
            throw new IOException("already connected");
        }
        if (!ShadowLocalServerSocket.isListening(endpoint.getName())) {
            connection = PerfSdkMon.connect(endpoint.getName());
            return;
        }
        Pipe toServer = Pipe.open();
        Pipe toClient = Pipe.open();
        LocalSocket serverEnd = new LocalSocket();
        ShadowLocalSocket server = Shadow.extract(serverEnd);
        server.in = Channels.newInputStream(toServer.source());
        server.out = Channels.newOutputStream(toClient.sink());
        if (!ShadowLocalServerSocket.offer(endpoint.getName(), serverEnd)) {
            throw new IOException("Connection refused: " + endpoint.getName());
        }
        in = Channels.newInputStream(toClient.source());
        out = Channels.newOutputStream(toServer.sink());
    }

    @Implementation
    protected boolean isConnected() {
        return connection != null || in != null;
    }

    @Implementation
    protected Credentials getPeerCredentials() {
        return new Credentials(Process.myPid(), Process.myUid(), Process.myUid());
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (in != null) {
            return in;
        }
        if (connection == null) {
            throw new IOException("not connected");
        }
        return connection.toGame;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (out != null) {
            return out;
        }
        if (connection == null) {
            throw new IOException("not connected");
        }
        return connection.fromGame;
    }

    @Implementation
    protected void close() throws IOException {
        if (connection != null) {
            connection.close();
        }
        if (out != null) {
            out.close();
            in.close();
        }
    }
}
