package com.dorviza.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream in chunks of a fixed size and always reads one chunk ahead, so that more() tells
 * whether another chunk follows before the current one is handed out. Every chunk but the last is
 * full.
 */
public class InputStreamReadAheadBuffer implements Closeable {

    private final InputStream in;
    private final int chunkSize;
    private final boolean closeAtEnd;
    private byte[] next;
    private boolean end;

    /**
     * @param closeAtEnd close the stream as soon as its end has been read
     */
    public InputStreamReadAheadBuffer(InputStream in, int chunkSize, boolean closeAtEnd) {
        this.in = in;
        this.chunkSize = chunkSize;
        this.closeAtEnd = closeAtEnd;
    }

    /**
     * Whether read has another chunk to give.
     */
    public boolean more() throws IOException {
        fill();
        return next != null;
    }

    /**
     * The next chunk, or null when the stream has ended.
     */
    public byte[] read() throws IOException {
        fill();
        byte[] chunk = next;
        next = null;
        return chunk;
    }

    private void fill() throws IOException {
        if (next != null || end) {
            return;
        }
        byte[] chunk = in.readNBytes(chunkSize);
        if (chunk.length < chunkSize) {
            end = true;
            if (closeAtEnd) {
                in.close();
            }
        }
        next = chunk.length > 0 ? chunk : null;
    }

    @Override
    public void close() throws IOException {
        end = true;
        next = null;
        in.close();
    }
}
