/*
 * Wraps an NIO Selector for socket channels whose selection keys carry a SocketChannelStream
 * attachment. A subclass opens the selector, calls selectKeys, walks getSelectedKeys and passes
 * ready keys to handleRead or handleWrite. A read feeds bytes into the stream and arms write
 * interest when the stream's write buffer holds data. A write drains that buffer and drops write
 * interest once it is empty.
 */
package com.ss.net;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;

public class SelectorLoop {
    private Selector selector = null;
    private String logTag = this.getClass().getName();
    private boolean stopped = false;

    /**
     * Returns -1 when stopped, when no selector is open, or when select throws. Otherwise it
     * returns the number of ready keys, which can be 0 after the timeout expires.
     */
    protected int selectKeys(int timeout) {
        int num = -1;

        if (!stopped && selector != null) {
            try {
                num = selector.select(timeout);
            } catch (Exception e) {
                Log.e(logTag, e.toString());
            }
        }

        return num;
    }

    protected void setLogTag(final String logTag) {
        this.logTag = logTag;
    }

    /**
     * Calling this again keeps the existing selector. A failed open leaves the field null, so the
     * method returns false.
     */
    protected boolean openSelector() {
        try {
            if (null == selector) {
                selector = Selector.open();
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
            closeSelector();
        }

        return selector != null;
    }

    /**
     * Errors from close are ignored, and the field is cleared so openSelector can create a new
     * selector.
     */
    protected void closeSelector() {
        if (selector != null) {
            try {
                selector.close();
            } catch (Exception e) {
            }
            selector = null;
        }
    }

    protected boolean handleRead(SelectionKey key) {
        SocketChannelStream stream = getStream(key);
        if (null == stream) return false;

        SocketChannel channel = (SocketChannel)key.channel();
        ByteBuffer buffer = stream.getReadByteBuffer();
        boolean error = false;

        try {
            int count = channel.read(buffer);

            // Newly read bytes are handed to the stream at once, and a false result from the
            // stream counts as an error.
            if (count > 0) {
                if (!stream.procByteBuffer()) {
                    error = true;
                }
            } else {
                // A count of -1 means end of stream and is treated as an error. A count of 0 is an
                // error only when the read buffer is already full, because no further read could
                // make progress. A count of 0 with space left is just a spurious wakeup.
                if (0 != count || !buffer.hasRemaining()) {
                    error = true;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
            error = true;
        }

        if (error) {
            // On error the key is cancelled before the channel and stream are closed, so the
            // selector stops reporting this channel.
            key.cancel();

            try {
                channel.close();
                stream.close();
            } catch (Exception e) {
                Log.e(logTag, e.toString());
            }
        } else if (stream.getWriteByteBuffer().position() > 0) {
            key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
        }

        return !error;
    }

    /**
     * The selector must already be open, because a null selector makes this call throw.
     */
    protected Set<SelectionKey> getSelectedKeys() {
        return selector.selectedKeys();
    }

    /**
     * Returns true if channel.write completed without throwing, even when part of the data is
     * still pending.
     */
    protected boolean handleWrite(SelectionKey key) {
        SocketChannelStream stream = getStream(key);
        if (null == stream) {
            return false;
        }

        SocketChannel channel = (SocketChannel)key.channel();
        // write interest is dropped unless data is still pending after a successful write
        boolean done = true;
        boolean write = false;
        ByteBuffer bb = stream.getWriteByteBuffer();
        ((Buffer) bb).flip();

        try {
            channel.write(bb);

            if (bb.hasRemaining()) {
                key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                done = false;
            }
            write = true;
        } catch (Exception e) {
            // After a failed write, done is still true, so write interest is cleared, but the
            // channel is not closed here.
            Log.e(logTag, e.toString());
        }

        bb.compact();

        if (done) {
            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        }

        return write;
    }

    private SocketChannelStream getStream(SelectionKey key) {
        Object attr = key.attachment();
        // A missing attachment or one of another type yields null, and both handlers then return
        // false without touching the channel.
        if (null == attr || !(attr instanceof SocketChannelStream)) {
            return null;
        }

        return (SocketChannelStream)attr;
    }

    protected Selector getSelector() {
        return selector;
    }
}
