package com.dorviza.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A bounded in-memory pipe between a writing and a reading thread. A write blocks while the buffer
 * is full and a read while it is empty, each for at most the given time before it fails with an
 * IOException. Closing the output stream marks the end of the data; submitException hands the
 * reader a failure instead. Closing the pipe or its input stream makes further writes fail.
 */
public class BytePipe implements Closeable {

    private final byte[] buffer;
    private final long maxBlockTimeNanos;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private final Condition notFull = lock.newCondition();
    private final BytePipeInputStream inputStream = new BytePipeInputStream();
    private final BytePipeOutputStream outputStream = new BytePipeOutputStream();

    private int head;
    private int count;
    private boolean writerClosed;
    private boolean readerClosed;
    private IOException failure;

    public BytePipe(int size, long maxBlockTimeMs) {
        this.buffer = new byte[Math.max(1, size)];
        this.maxBlockTimeNanos = TimeUnit.MILLISECONDS.toNanos(maxBlockTimeMs);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public BytePipeOutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Closes both ends.
     */
    @Override
    public void close() {
        lock.lock();
        try {
            readerClosed = true;
            writerClosed = true;
            notEmpty.signalAll();
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits on the condition until ready or the time is up; false when the time is up.
     */
    private static boolean await(Condition condition, long deadline) throws IOException {
        long left = deadline - System.nanoTime();
        if (left <= 0) {
            return false;
        }
        try {
            condition.awaitNanos(left);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while waiting on pipe", e);
        }
    }

    private class BytePipeInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            lock.lock();
            try {
                long deadline = System.nanoTime() + maxBlockTimeNanos;
                while (true) {
                    if (failure != null) {
                        throw new IOException("pipe writer failed", failure);
                    }
                    if (readerClosed) {
                        throw new IOException("pipe closed");
                    }
                    if (count > 0) {
                        break;
                    }
                    if (writerClosed) {
                        return -1;
                    }
                    if (!await(notEmpty, deadline)) {
                        throw new IOException("no data in pipe within " + TimeUnit.NANOSECONDS.toMillis(maxBlockTimeNanos) + " ms");
                    }
                }
                int n = Math.min(len, Math.min(count, buffer.length - head));
                System.arraycopy(buffer, head, b, off, n);
                head = (head + n) % buffer.length;
                count -= n;
                notFull.signalAll();
                return n;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int available() {
            lock.lock();
            try {
                return count;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void close() {
            lock.lock();
            try {
                readerClosed = true;
                notFull.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The writing end of a BytePipe.
     */
    public class BytePipeOutputStream extends OutputStream {

        private BytePipeOutputStream() {
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            lock.lock();
            try {
                while (len > 0) {
                    long deadline = System.nanoTime() + maxBlockTimeNanos;
                    while (count == buffer.length) {
                        checkWritable();
                        if (!await(notFull, deadline)) {
                            throw new IOException("pipe full for " + TimeUnit.NANOSECONDS.toMillis(maxBlockTimeNanos) + " ms");
                        }
                    }
                    checkWritable();
                    int tail = (head + count) % buffer.length;
                    int n = Math.min(len, Math.min(buffer.length - count, buffer.length - tail));
                    System.arraycopy(b, off, buffer, tail, n);
                    count += n;
                    off += n;
                    len -= n;
                    notEmpty.signalAll();
                }
            } finally {
                lock.unlock();
            }
        }

        private void checkWritable() throws IOException {
            if (readerClosed) {
                throw new IOException("pipe reader closed");
            }
            if (writerClosed) {
                throw new IOException("pipe writer closed");
            }
        }

        /**
         * Ends the data: the reader gets the end of the stream once it has read what is buffered.
         */
        @Override
        public void close() throws IOException {
            lock.lock();
            try {
                writerClosed = true;
                notEmpty.signalAll();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Fails the pipe: the reader's next read throws an IOException caused by the given one.
         */
        public void submitException(IOException e) {
            lock.lock();
            try {
                failure = e;
                notEmpty.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }
}
