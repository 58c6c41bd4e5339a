/*
 * Wraps an input stream obtained from a supplier and hashes the bytes as they are read, but only
 * when the file pointer has no stored hash or has "0". reset discards the current stream and
 * hasher and starts over with a new stream from the supplier. On the first close the hash of the
 * bytes read is stored on the pointer and passed to a save callback.
 */
package com.dorviza.webcenter.filestore.iostreams;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.filestore.interfaces.FileHashSaveCallback;
import com.dorviza.webcenter.hacks.FileAPITemporaryCallback;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.annotation.Nullable;

public class ResettableInputStreamWithHashSaving extends InputStream {

    private boolean isClosed = false;
    private final FilePointer fp;
    private final StreamSupplier streamSupplier;
    private final FileHashSaveCallback saveCallback;
    private @Nullable Hasher hasher;
    private InputStream actual;

    public ResettableInputStreamWithHashSaving(@Nullable FilePointer fp, StreamSupplier streamSupplier) throws IOException {
        this(fp, streamSupplier, FileAPITemporaryCallback::saveFileHash);
    }

    private ResettableInputStreamWithHashSaving(@Nullable FilePointer fp, StreamSupplier streamSupplier, FileHashSaveCallback saveCallback) throws IOException {
        this.fp = fp;
        this.streamSupplier = streamSupplier;
        // The first stream is opened in the constructor, so an IOException from the supplier stops
        // construction.
        this.actual = streamSupplier.get();
        this.saveCallback = saveCallback;
        // A missing pointer never gets a hasher, so close never dereferences a null pointer.
        if (fp != null && (!StringUtils.checkForValue(fp.getFileHash()) || "0".equals(fp.getFileHash()))) {
            hasher = newHasher();
        }
    }

    private Hasher newHasher() {
        return Hashing.sha256().newHasher();
    }

    @Override
    public int read() throws IOException {
        int read = actual.read();
        // A result of -1 means end of stream and is not hashed; other values are single bytes from
        // 0 to 255.
        if (hasher != null && read >= 0) {
            hasher.putByte((byte) read);
        }
        return read;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int read = actual.read(b);
        // Only the count actually read is hashed, starting at the given offset, since the rest of
        // the buffer may hold old data.
        if (hasher != null && read > 0) {
            hasher.putBytes(b,0,read);
        }
        return read;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int read = actual.read(b, off, len);
        if (hasher != null && read > 0) {
            hasher.putBytes(b, off, read);
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        return actual.skip(n);
    }

    @Override
    public int available() throws IOException {
        return actual.available();
    }

    /**
     * Reopens the source rather than seeking; the hasher is renewed only when hashing was active,
     * so the final hash covers only the bytes read after the latest reset.
     */
    @Override
    public synchronized void reset() throws IOException {
        actual.close();
        hasher = hasher == null? null : newHasher();
        actual = streamSupplier.get();
    }

    @Override
    public void close() throws IOException {
        if(!isClosed) {
            actual.close();
            if (hasher != null) {
                // The hash covers only the bytes read through this stream, so it matches the file
                // only if the stream was read to the end.
                fp.setFileHash(hasher.hash().toString());
                saveCallback.save(fp);
            }
            isClosed = true;
        }
    }

    public Optional<Hasher> getHasher() {
        return Optional.ofNullable(hasher);
    }

    public static interface StreamSupplier {

        InputStream get() throws IOException;
    }
}
