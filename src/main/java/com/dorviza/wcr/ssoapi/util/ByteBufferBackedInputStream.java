/*
 * Streams bytes straight from a caller's ByteBuffer without copying them. A caller that needs the
 * bytes again must pass a duplicate, because every read moves the buffer's position.
 */
package com.dorviza.wcr.ssoapi.util;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * InputStream over the remaining bytes of a ByteBuffer; reading moves the buffer's position.
 */
public class ByteBufferBackedInputStream extends InputStream {
    private final ByteBuffer buf;

    public ByteBufferBackedInputStream(final ByteBuffer buf) {
        this.buf = buf;
    }

    @Override
    public int read() {
        // Masks with 0xFF so that byte -1 reads as 255 and is not taken for end of stream.
        return buf.hasRemaining() ? buf.get() & 0xFF : -1;
    }

    @Override
    public int read(final byte[] bytes, final int off, final int len) {
        if (len == 0) {
            return 0;
        }
        if (!buf.hasRemaining()) {
            return -1;
        }
        // A short read: asking for 10 bytes with 4 left returns 4.
        final int n = Math.min(len, buf.remaining());
        buf.get(bytes, off, n);
        return n;
    }

    @Override
    public int available() {
        return buf.remaining();
    }
}
