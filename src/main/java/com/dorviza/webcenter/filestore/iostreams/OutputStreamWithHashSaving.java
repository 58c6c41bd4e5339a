/*
 * Passes every written byte on to a delegate stream, counting the bytes and feeding them to a
 * hasher, which is SHA-256 by default. On the first close it records the byte count and the hash
 * on the file pointer and hands the pointer to a save callback. Without a file pointer the stream
 * only forwards and counts.
 */
package com.dorviza.webcenter.filestore.iostreams;

import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.filestore.interfaces.FileHashSaveCallback;
import com.dorviza.webcenter.hacks.FileAPITemporaryCallback;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.IOException;
import java.io.OutputStream;

import javax.annotation.Nullable;

public class OutputStreamWithHashSaving extends OutputStream {

    private boolean isClosed = false;
    private final @Nullable FilePointer filePointer;
    /**
     * Null exactly when filePointer is null, as the constructor ensures, so close only
     * dereferences the pointer when it is set.
     */
    private final @Nullable Hasher hasher;
    private final OutputStream delegate;
    private final FileHashSaveCallback callback;
    private long bytesWritten;

    public OutputStreamWithHashSaving(@Nullable FilePointer filePointer, OutputStream delegate) {
        this(filePointer, delegate, Hashing.sha256().newHasher(), 0);
    }
    
    /**
     * A hasher that has already been fed, together with a nonzero startBytes, lets the final hash
     * and size cover data written before this stream was opened.
     */
    public OutputStreamWithHashSaving(@Nullable FilePointer filePointer, OutputStream delegate, Hasher hasher, long startBytes) {
        this(filePointer, delegate, hasher, FileAPITemporaryCallback::saveFileHash, startBytes);
    }

    private OutputStreamWithHashSaving(@Nullable FilePointer filePointer, OutputStream delegate, Hasher hasher, FileHashSaveCallback callback, long startBytes) {
        this.filePointer = filePointer;
        this.delegate = delegate;
        this.hasher = filePointer == null ? null : hasher;
        this.callback = callback;
        this.bytesWritten = startBytes;
    }

    @Override
    public void write(int b) throws IOException {
        if (hasher != null) {
            hasher.putByte((byte) b);
        }
        delegate.write(b);

        bytesWritten += 1;
    }

    @Override
    public void write(byte[] b) throws IOException {
        if (hasher != null) {
            hasher.putBytes(b);
        }
        delegate.write(b);
        bytesWritten += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (hasher != null) {
            hasher.putBytes(b, off, len);
        }
        delegate.write(b, off, len);
        bytesWritten += len;
    }

    @Override
    public void close() throws IOException{
        if(!isClosed) {
            // The delegate is closed before anything is recorded; if that throws, nothing is saved
            // and isClosed stays false, so close can be tried again.
            delegate.close();
            if (filePointer != null) {
                filePointer.setBytesWritten(bytesWritten);
            }
            if (hasher != null) {
                filePointer.setFileHash(hasher.hash().toString());
                callback.save(filePointer);
            }
            isClosed = true;
        }
    }
}
