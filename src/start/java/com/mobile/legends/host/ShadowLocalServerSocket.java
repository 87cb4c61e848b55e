package com.mobile.legends.host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The phone's listening local (Unix) sockets, which Robolectric lacks: a server listens under its
 * name, and a LocalSocket that connects to that name (ShadowLocalSocket) is handed to accept as
 * the other end of an in-memory connection.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private static final Object CLOSED = new Object();
    private static final Map<String, BlockingQueue<Object>> LISTENING = new ConcurrentHashMap<>();
    private String name;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        if (LISTENING.putIfAbsent(name, new LinkedBlockingQueue<>()) != null) {
            throw new IOException("Address already in use: " + name);
        }
        this.name = name;
    }

    static boolean isListening(String name) {
        return LISTENING.containsKey(name);
    }

    /** Queues the server end of a new connection for the server listening under that name. */
    static boolean offer(String name, LocalSocket serverEnd) {
        BlockingQueue<Object> queue = LISTENING.get(name);
        return queue != null && queue.offer(serverEnd);
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        BlockingQueue<Object> queue = LISTENING.get(name);
        try {
            Object next = queue == null ? CLOSED : queue.take();
            if (next == CLOSED) {
                throw new IOException("socket closed");
            }
            return (LocalSocket) next;
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    @Implementation
    protected void close() {
        BlockingQueue<Object> queue = LISTENING.remove(name);
        if (queue != null) {
            queue.offer(CLOSED);
        }
    }

    @Resetter
    public static void reset() {
        for (BlockingQueue<Object> queue : LISTENING.values()) {
            queue.offer(CLOSED);
        }
        LISTENING.clear();
    }
}
