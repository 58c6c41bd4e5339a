package com.dorviza.webcenter.async;

import java.util.AbstractQueue;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

/**
 * A queue over another one that holds each entry at most once: adding an entry that is already
 * queued (equals) is accepted and dropped. An entry can be queued again once it is polled. Calls
 * are synchronized on this queue.
 */
public class UniqueEntryQueue<E> extends AbstractQueue<E> {

    private final Queue<E> queue;
    private final Set<E> entries = new HashSet<>();

    public UniqueEntryQueue(Queue<E> queue) {
        this.queue = queue;
    }

    @Override
    public synchronized boolean offer(E e) {
        if (!entries.add(e)) {
            return true;
        }
        if (queue.offer(e)) {
            return true;
        }
        entries.remove(e);
        return false;
    }

    @Override
    public synchronized E poll() {
        E e = queue.poll();
        if (e != null) {
            entries.remove(e);
        }
        return e;
    }

    @Override
    public synchronized E peek() {
        return queue.peek();
    }

    @Override
    public synchronized boolean remove(Object o) {
        if (queue.remove(o)) {
            entries.remove(o);
            return true;
        }
        return false;
    }

    @Override
    public synchronized int size() {
        return queue.size();
    }

    /**
     * Reads the entries as they stand; the iterator does not remove.
     */
    @Override
    public synchronized Iterator<E> iterator() {
        return java.util.List.copyOf(queue).iterator();
    }
}
