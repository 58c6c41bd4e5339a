/*
 * Wraps a blocking queue so that equal entries are queued at most once at a time. A concurrent set
 * records every entry that is currently queued. Each insert claims the entry in the set before
 * handing it to the wrapped queue and releases the claim if that insert fails. Each take, poll,
 * removal or iterator removal releases the entry, so it can be queued again, while size, peek and
 * capacity come straight from the wrapped queue.
 */
package com.dorviza.webcenter.async.queues;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A blocking queue over another one that holds each entry at most once: adding an entry that is
 * already queued (equals) is accepted and dropped. An entry can be queued again once it is taken.
 */
public class UniqueEntryBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

    private final BlockingQueue<E> queue;
    /**
     * The entry is claimed here before it reaches the queue, so when two threads offer equal
     * entries at once only one of them queues it.
     */
    private final Set<E> entries = ConcurrentHashMap.newKeySet();

    public UniqueEntryBlockingQueue(BlockingQueue<E> queue) {
        this.queue = queue;
    }

    @Override
    public boolean offer(E e) {
        if (!entries.add(e)) {
            return true;
        }
        if (queue.offer(e)) {
            return true;
        }
        // The queue was full, so the claim is released and the entry can be offered again later.
        entries.remove(e);
        return false;
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        if (!entries.add(e)) {
            return true;
        }
        boolean added = false;
        try {
            added = queue.offer(e, timeout, unit);
            return added;
        } finally {
            // This also runs when the wait is interrupted, so a timed-out or interrupted offer
            // never leaves a claim behind.
            if (!added) {
                entries.remove(e);
            }
        }
    }

    @Override
    public void put(E e) throws InterruptedException {
        if (!entries.add(e)) {
            return;
        }
        boolean added = false;
        try {
            queue.put(e);
            added = true;
        } finally {
            if (!added) {
                entries.remove(e);
            }
        }
    }

    @Override
    public E take() throws InterruptedException {
        E e = queue.take();
        entries.remove(e);
        return e;
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        return taken(queue.poll(timeout, unit));
    }

    @Override
    public E poll() {
        return taken(queue.poll());
    }

    @Override
    public E peek() {
        return queue.peek();
    }

    @Override
    public boolean remove(Object o) {
        if (queue.remove(o)) {
            // The set is cleared only when the queue really held the entry.
            entries.remove(o);
            return true;
        }
        return false;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public int remainingCapacity() {
        return queue.remainingCapacity();
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        int n = 0;
        E e;
        // Draining goes through poll so each drained entry also leaves the set, and a maxElements
        // of zero drains nothing.
        while (n < maxElements && (e = poll()) != null) {
            c.add(e);
            n++;
        }
        return n;
    }

    @Override
    public Iterator<E> iterator() {
        Iterator<E> it = queue.iterator();
        return new Iterator<E>() {
            private E current;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public E next() {
                current = it.next();
                return current;
            }

            @Override
            public void remove() {
                it.remove();
                // The underlying remove runs first, so if it throws, the set still holds the
                // entry.
                entries.remove(current);
            }
        };
    }

    private E taken(E e) {
        // A null result means nothing was taken, and the set is left unchanged.
        if (e != null) {
            entries.remove(e);
        }
        return e;
    }
}
