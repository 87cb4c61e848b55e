package com.mobile.legends.host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.vivo.perfsdkmon.PerfSdkMon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's local (Unix) sockets, which Robolectric lacks: a connect reaches the device service
 * listening under that name (vivo's perf monitor stand-in), else it is refused as on a phone.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private PerfSdkMon.Connection connection;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        if (connection != null) {
            throw new IOException("already connected");
        }
        connection = PerfSdkMon.connect(endpoint.getName());
    }

    @Implementation
    protected boolean isConnected() {
        return connection != null;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (connection == null) {
            throw new IOException("not connected");
        }
        return connection.toGame;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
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
    }
}
