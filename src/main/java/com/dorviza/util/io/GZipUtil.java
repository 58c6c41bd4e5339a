package com.dorviza.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression of byte arrays held in memory.
 */
public final class GZipUtil {

    private GZipUtil() {
    }

    public static byte[] gzip(byte[] data) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        try (GZIPOutputStream out = new GZIPOutputStream(bout)) {
            out.write(data);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
            throw new UncheckedIOException(e);
        }
        return bout.toByteArray();
    }

    /**
     * @throws IOException when the data is no valid gzip stream
     */
    public static byte[] unGzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    /**
     * True when the data starts with the two gzip magic bytes.
     */
    public static boolean hasGZipHeader(byte[] data) {
        return data != null && data.length >= 2
                && (data[0] & 0xff) == (GZIPInputStream.GZIP_MAGIC & 0xff)
                && (data[1] & 0xff) == (GZIPInputStream.GZIP_MAGIC >> 8);
    }
}
