/*
 * Serializes work on one document-version content stream by taking an exclusive lock keyed on
 * version id, node name, content id and content version. The keys are spread over 32 lazily
 * created, weakly held read-write locks, so unrelated streams can share a stripe and block each
 * other. Each lock overload acquires the write lock and returns a LockSession that releases it on
 * close.
 */
package com.dorviza.webcenter.quality;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.google.common.util.concurrent.Striped;

import java.io.Closeable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

public class ContentStreamConcurrencyHelper {

    public static final int STRIPES = 32;

    private static final Striped<ReadWriteLock> locks = Striped.lazyWeakReadWriteLock(STRIPES);

    public static class LockSession implements Closeable {
        private Lock lock;

        LockSession(Lock lock) {
            this.lock = lock;
        }

        @Override
        public void close() {
            // Clearing the field makes a second close do nothing instead of unlocking twice.
            if (lock != null) lock.unlock();
            lock = null;
        }
    }

    public static LockSession lock(String versionId, String nodeName, String contentID, int version) {
        // A missing node name is formatted as "null" in the key.
        String id = String.format("DocVersionContentStream:%s:%s:%s:%s",
                versionId, nodeName, contentID, version);
        return new LockSession(lock(id));
    }

    public static LockSession lock(DocVersionContentStream contentStream) {
        return lock(contentStream.documentVersionID(),
                contentStream.nodeName().orElse(null),
                contentStream.contentID(),
                contentStream.contentVersion());
    }

    public static LockSession lock(ObjectID versionId, String nodeName, String contentID, int version) {
        return lock(versionId.id(), nodeName, contentID, version);
    }

    private static Lock lock(String lockIdentifier) {
        Lock lock = locks.get(lockIdentifier).writeLock();
        // This blocks until the lock is free.
        lock.lock();
        return lock;
    }
}
