/*
 * Splits incoming elements into two stores: elements the filter marks as id actions have their ids
 * put into a PagedBitMapIDQueue, and all other elements go wrapped into an unbounded
 * LinkedBlockingQueue. Consumers always try the linked queue first and then the bitmap, and a
 * polled id set is turned back into an element through filter.wrap, so ids from several puts can
 * come back merged in one element. Each id put also enqueues an empty wrapper, so threads blocked
 * on the linked queue wake up and look at the bitmap. Peeking, iteration and bulk operations throw
 * UnsupportedOperationException.
 */
package com.dorviza.webcenter.async.queues;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// blocking queue that keeps id batches in a paged bitmap and all other elements in a linked blocking queue
public class GenericQueueWithIDBitMap<T> implements BlockingQueue<T> {

    /**
     * isIDAction decides which store an element goes to, idCollection extracts its ids, and wrap
     * rebuilds an element from ids polled out of the bitmap.
     */
    public interface Filter<T> {
        boolean isIDAction(T t);

        Collection<String> idCollection(T t);

        T wrap(Collection<String> ids);
    }

    // use queue for object that are not id batches
    private class AltQueueTask {
        /**
         * A null value marks a wake-up marker that carries no element.
         */
        final T wrapped;
        AltQueueTask( T toWrap ) {
            this.wrapped = toWrap;
        }
        /**
         * LinkedBlockingQueue calls equals on the probe built by remove or contains, with the
         * stored task as argument. A stored marker never matches, because isInstance(null) is
         * false.
         */
        public boolean equals( Object obj ) {
            if (obj == null)
                return false;
            if (!(obj instanceof GenericQueueWithIDBitMap<?>.AltQueueTask other))
                return false;
            if (!GenericQueueWithIDBitMap.this.clazz.isInstance(other.wrapped))
                return false;
            if (this.wrapped==null && other.wrapped==null)
                return true;
            if ((this.wrapped==null) ^ (other.wrapped==null))
                return false;
            return this.wrapped.equals( other.wrapped );
        }
    }

    /**
     * Holds the ids of every id action; each distinct id is stored once as a bit.
     */
    private final PagedBitMapIDQueue idQueue = new PagedBitMapIDQueue(); // bit map for ids

    private final BlockingQueue<AltQueueTask> altQueue = new LinkedBlockingQueue<>();

    private final Filter<T> filter;

    /**
     * Used to check the argument type in remove and contains, and by AltQueueTask.equals.
     */
    private final Class<T> clazz;

    public GenericQueueWithIDBitMap(Filter<T> filter, Class<T> clazz ) {
        this.filter = filter;
        this.clazz = clazz;
    }

    @Override
    public T remove() {
        T out = poll();
        if (out==null) {
            throw new NoSuchElementException();
        }
        return out;
    }

    @Override
    public T poll() {
        // A marker taken here is simply consumed, and the method goes on to the bitmap.
        AltQueueTask helper = altQueue.poll();
        if (helper!=null && helper.wrapped!=null)
            return helper.wrapped;
        var collection = idQueue.poll();
        if (collection!=null)
            return filter.wrap(collection);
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
        // Counts single ids plus alt entries, markers included. For example, one put of a batch of
        // 3 ids adds 3 bits and 1 marker, giving a size of 4.
        return idQueue.size()+altQueue.size();
    }

    @Override
    public boolean isEmpty() { // must be consistent with size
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
    public <T> T[] toArray( T[] a) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public boolean containsAll( Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean addAll( Collection<? extends T> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean removeAll( Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean retainAll( Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public void clear() {
        idQueue.clear();
        altQueue.clear();
    }

    @Override
    public boolean add( T e) {
        return offer(e);
    }

    @Override
    public boolean offer( T e) {
        // Clears a pending interrupt before put, so LinkedBlockingQueue.put does not throw for a
        // flag that was already set. The finally block restores the flag, and also sets it when
        // put was interrupted, in which case the result is false.
        boolean interrupted = Thread.interrupted();
        try {
            put(e);
            return true;
        } catch (InterruptedException x) {
            interrupted = true;
            return false;
        } finally {
            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }

    @Override
    public void put(T e) throws InterruptedException {
        if (filter.isIDAction(e)) {
            Collection<String> col = filter.idCollection(e);
            // The ids are stored before the marker, so a thread woken by the marker finds them in
            // the bitmap.
            idQueue.put( col );
            // wake up waiting threads in alt queue, so they can retry to poll both queues
            // might create a superfluous wakeup for other threads already registered on am empty alt queue, if only one thread should be woken up
            altQueue.put( new AltQueueTask(null) );
        } else {
            altQueue.put(new AltQueueTask(e));
        }
    }

    @Override
    public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
        // Delegates to put and reports true; the timeout is not used.
        put(e);
        return true;
    }

    @Override
    public T take() throws InterruptedException {
        // A non-blocking attempt first; the loop runs while nothing or only a marker has been
        // taken.
        AltQueueTask helper = altQueue.poll();
        while (helper==null || helper.wrapped==null) {
            var collection = idQueue.poll();
            if (collection!=null)
                return filter.wrap(collection);
            // this means: the idQueue is empty, so wait on the alt queue
            helper = altQueue.take();
            // a wake-up marker (null element) sends us back to poll the idQueue
        }
        return helper.wrapped;
    }

    @Override
    public T poll(long timeout, TimeUnit unit) throws InterruptedException {
        // The timeout applies to each wait on the alt queue separately, so a call woken by markers
        // can wait longer in total than the timeout.
        AltQueueTask helper = altQueue.poll();
        do {
            if (helper != null && helper.wrapped != null)
                return helper.wrapped;
            var collection = idQueue.poll();
            if (collection != null)
                return filter.wrap(collection);
            // this means: the idQueue is empty, so wait on the alt queue
            helper = altQueue.poll(timeout, unit);
            // returns an element, a wake-up marker, or null on timeout
        } while (helper != null);
        return null;
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE; // no capacity bounds (but heap size bounds)
    }

    @Override
    public boolean remove( Object o) {
        // Arguments that are not of clazz give false. For an id action, the result is true if any
        // of its ids was still set in the bitmap; otherwise the first equal wrapped element is
        // removed.
        if (this.clazz.isInstance(o)) {
            T t = this.clazz.cast(o);
            if (filter.isIDAction(t)) {
                Collection<String> col = filter.idCollection(t);
                return idQueue.remove( col );
            }
            return altQueue.remove( new AltQueueTask(t) );
        }
        return false;
    }

    @Override
    public boolean contains( Object o) {
        if (this.clazz.isInstance(o)) {
            T t = this.clazz.cast(o);
            // For an id action, the result is true only if all of its ids are currently set.
            if (filter.isIDAction(t)) {
                Collection<String> col = filter.idCollection(t);
                return idQueue.contains( col );
            }
            return altQueue.contains( new AltQueueTask(t) );
        }
        return false;
    }

    @Override
    public int drainTo( Collection<? super T> c) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public int drainTo( Collection<? super T> c, int maxElements) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }
}
