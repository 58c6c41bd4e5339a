/*
 * A BlockingQueue that uses a Filter to split its elements. ID actions become string collections
 * kept in a PagedBitMapIDQueue; other elements are wrapped into a linked queue. Readers take real
 * elements from the linked queue first and otherwise rebuild an element from the next ID
 * collection with Filter.wrap, so what comes out need not be the object that went in. Putting an
 * ID action while the linked queue is empty also adds a marker there, so that a blocked take or
 * timed poll wakes and checks the ID side. Peeking, iterating, bulk and conversion operations
 * throw UnsupportedOperationException.
 */
package com.dorviza.webcenter.async;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GenericQueueWithIDBitMap<T> implements BlockingQueue<T> {

    private final PagedBitMapIDQueue idQueue = new PagedBitMapIDQueue();
    /**
     * Unbounded; holds wrapped non-ID elements plus markers whose wrapped value is null.
     */
    private final BlockingQueue<AltQueueTask> altQueue = new LinkedBlockingQueue<AltQueueTask>();
    private final Filter<T> filter;
    /**
     * Used for the runtime type checks in remove, contains and AltQueueTask.equals.
     */
    private final Class<T> clazz;

    /**
     * decides which elements are ID actions kept in the bitmap queue, and converts between elements and their ID collections.
     */
    public interface Filter<T> {

        public boolean isIDAction(T element);

        public Collection<String> idCollection(T element);

        public T wrap(Collection<String> ids);
    }

    // PUBLIC METHODS
    public GenericQueueWithIDBitMap(Filter<T> filter, Class<T> clazz) {
        this.filter = filter;
        this.clazz = clazz;
    }

    @Override
    public T remove() {
        // Since poll returns null only when nothing is available, an empty queue gives
        // NoSuchElementException.
        T out = poll();
        if (out == null) {
            throw new NoSuchElementException();
        } else {
            return out;
        }
    }

    @Override
    public T poll() {
        // A marker taken here is thrown away, and the ID side is checked instead.
        AltQueueTask helper = altQueue.poll();
        // fast path: any unspecialized tasks before we start popping from the BitMap
        if ((helper != null) && (helper.wrapped != null)) {
            return helper.wrapped;
        }

        Collection<String> collection = idQueue.poll();
        if (collection != null) {
            return filter.wrap(collection);
        }
        return null;
    }

    @Override
    public T element() {
        throw new UnsupportedOperationException("no peeking opertions supported");
    }

    @Override
    public T peek() {
        throw new UnsupportedOperationException("no peeking opertions supported");
    }

    @Override
    public int size() {
        // A marker counts as one, so putting one ID action into an empty queue adds one to the
        // linked-queue size as well.
        return idQueue.size() + altQueue.size();
    }

    @Override
    public boolean isEmpty() {
        // Stays false while a marker remains, even if no ID work is left.
        return altQueue.isEmpty() && idQueue.isEmpty();

    }

    @Override
    public Iterator<T> iterator() {
        throw new UnsupportedOperationException("no iterating allowed");
    }

    @Override
    public Object[] toArray() {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public <X> X[] toArray(X[] a) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public void clear() {
        idQueue.clear();
        altQueue.clear();
    }

    @Override
    public boolean add(T e) {
        return offer(e);
    }

    @Override
    public boolean offer(T e) {
        // Clears any pending interrupt first so that put, which may throw InterruptedException,
        // does not fail on it; the finally block restores the flag.
        boolean interrupted = Thread.interrupted();
        try {
            put(e);
            return true;
        } catch (InterruptedException x) {
            interrupted = true;
            return false;
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

    }

    @Override
    public void put(T e) throws InterruptedException {
        if (filter.isIDAction(e)) {
            Collection<String> col = filter.idCollection(e);
            // The collection is stored before the marker, so a reader woken by the marker finds
            // it.
            idQueue.put(col);
            // an empty marker wakes up a blocked take
            if (altQueue.isEmpty()) {
                altQueue.put(new AltQueueTask(null));
            }
        } else {
            altQueue.put(new AltQueueTask(e));
        }
    }

    @Override
    public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
        // Ignores the timeout and returns true unless put throws.
        put(e);
        return true;
    }

    @Override
    public T take() throws InterruptedException {
        AltQueueTask helper;

        // this loop is to make sure this has an invariant about "dead calling". the take should not return
        // null, if the other side could decide to wait with this in a blocking "take" call
        for (helper = altQueue.poll(); helper == null || helper.wrapped == null; helper = altQueue.take()) {
            Collection<String> collection = idQueue.poll();
            if (collection != null) {
                return filter.wrap(collection);
            }
            // wake up from blocking take will loop into the bitmap check.
        }
        return helper.wrapped;
    }

    @Override
    public T poll(long timeout, TimeUnit unit) throws InterruptedException {
        AltQueueTask helper = altQueue.poll();
        for (;;) {
            // fast path: any unspecialized tasks before we start popping from the BitMap
            if ((helper != null) && (helper.wrapped != null)) {
                return helper.wrapped;
            }
            // here the bitmap should usually fill up
            Collection<String> collection = idQueue.poll();
            if (collection != null) {
                return filter.wrap(collection);
            }
            // if everything is empty wait for an altQueue item
            helper = altQueue.poll(timeout, unit);
            if (helper == null) {
                return null;
            }
        }
    }

    @Override
    public int remainingCapacity() {
        // Reports no capacity limit.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean remove(Object o) {
        if (clazz.isInstance(o)) {
            T t = clazz.cast(o);
            if (filter.isIDAction(t)) {
                Collection<String> col = filter.idCollection(t);
                // ID actions are matched by their ID collection, so any element with an equal
                // collection matches.
                return idQueue.remove(col);
            }
            // Non-ID elements are matched through AltQueueTask.equals, which compares the wrapped
            // values.
            return altQueue.remove(new AltQueueTask(t));
        }
        return false;
    }

    @Override
    public boolean contains(Object o) {
        if (clazz.isInstance(o)) {
            T t = clazz.cast(o);
            if (filter.isIDAction(t)) {
                Collection<String> col = filter.idCollection(t);
                return idQueue.contains(col);
            }
            return altQueue.contains(new AltQueueTask(t));
        }
        return false;
    }

    @Override
    public int drainTo(Collection<? super T> c) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public int drainTo(Collection<? super T> c, int maxElements) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    /**
     * wraps a task of the alternate queue. a null wrapped value is a marker for pending ID work.
     */
    private class AltQueueTask {

        /**
         * Null marks a wake-up marker rather than a real element.
         */
        final T wrapped;

        AltQueueTask(T toWrap) {
            wrapped = toWrap;
        }

        /**
         * non-standard equals semantis
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof GenericQueueWithIDBitMap.AltQueueTask)) {
                return false;
            }
            GenericQueueWithIDBitMap.AltQueueTask other = (GenericQueueWithIDBitMap.AltQueueTask) obj;
            // clazz.isInstance(null) is false, so comparing with a marker yields false here and
            // remove or contains never match markers.
            if (!clazz.isInstance(other.wrapped)) {
                return false;
            }
            if (wrapped == null && other.wrapped == null) {
                return true;
            }
            if (wrapped == null ^ other.wrapped == null) {
                return false;
            }
            // At this point both wrapped values are non-null, and they are compared by their own
            // equals.
            return wrapped.equals(other.wrapped);
        }
    }
}
