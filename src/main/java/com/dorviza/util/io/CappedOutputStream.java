package com.dorviza.util.io;

import com.dorviza.util.unit.ByteUnit;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes on to another stream up to a cap. A write that would go past the cap writes
 * nothing and throws an IOException.
 */
public class CappedOutputStream extends FilterOutputStream {

    private final long cap;
    private long written;

    public CappedOutputStream(OutputStream out, long amount, ByteUnit unit) {
        super(out);
        this.cap = unit.toBytes(amount);
    }

    @Override
    public void write(int b) throws IOException {
        reserve(1);
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        reserve(len);
        out.write(b, off, len);
    }

    private void reserve(int len) throws IOException {
        if (written + len > cap) {
            throw new IOException("more than " + cap + " bytes written");
        }
        written += len;
    }
}
