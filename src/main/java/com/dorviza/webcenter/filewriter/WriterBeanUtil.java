/*
 * Feeds the bytes of an array or stream into a GenericFileWriter in chunks of up to
 * UploadDocumentConstants.BUFFER_SIZE, refilling one buffer each time.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.document.UploadDocumentConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class WriterBeanUtil {

    /**
     * Wraps the array in a stream so both overloads share one chunking loop.
     */
    public static void bufferedWriteToBean(final byte ar[], final GenericFileWriter writer) throws IOException {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(ar)) {
            bufferedWriteToBean(bais, writer);
        }
    }

    public static void bufferedWriteToBean(final InputStream inputStream, final GenericFileWriter writer) throws IOException {
        byte[] buffer = new byte[UploadDocumentConstants.BUFFER_SIZE];
        int nrBytesRead;
        nrBytesRead = inputStream.read(buffer);
        if (nrBytesRead < 0) { //inputstream was empty, add empty array to let the filewriter know of its existence
            writer.write(new byte[0]);
        }
        // The loop ends when read returns -1 at end of stream. Each read overwrites the same
        // buffer.
        while (nrBytesRead > 0) {

            write(buffer, nrBytesRead, writer);

            nrBytesRead = inputStream.read(buffer);
        }
    }

    private static void write(final byte[] buffer, final int nrBytesToWrite, final GenericFileWriter out) {
        // A full buffer is passed as is. A short read, such as 300 bytes, is copied into a
        // 300-byte array so that leftover bytes from an earlier chunk are not written.
        if (buffer.length == nrBytesToWrite) {
            out.write(buffer);
        } else {
            out.write(Arrays.copyOfRange(buffer, 0, nrBytesToWrite));
        }
    }
}
