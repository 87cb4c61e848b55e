package com.ss.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * One socket's buffers for SelectorLoop: the loop reads into the read buffer and writes out what
 * is queued in the write buffer. procByteBuffer hands the bytes read so far to onRead, which
 * consumes whole messages and leaves a partial one in the buffer for the next read.
 */
public abstract class SocketChannelStream {
    private final ByteBuffer readBuffer;
    private final ByteBuffer writeBuffer;

    protected SocketChannelStream(int readCapacity, int writeCapacity) {
        readBuffer = ByteBuffer.allocate(readCapacity);
        writeBuffer = ByteBuffer.allocate(writeCapacity);
    }

    public ByteBuffer getReadByteBuffer() {
        return readBuffer;
    }

    public ByteBuffer getWriteByteBuffer() {
        return writeBuffer;
    }

    /** Returns false when the data cannot be handled, which makes the loop close the socket. */
    public boolean procByteBuffer() {
        ((Buffer) readBuffer).flip();
        boolean ok = onRead(readBuffer);
        readBuffer.compact();
        return ok;
    }

    protected abstract boolean onRead(ByteBuffer data);

    public void close() {
        ((Buffer) readBuffer).clear();
        ((Buffer) writeBuffer).clear();
    }
}
