package com.dorviza.webcenter.async.queues;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

// blocking queue that keeps id batches in named priority bitmap queues and all other elements in a linked blocking queue
public class GenericQueueWithPriorityIDBitMap<T> implements BlockingQueue<T> {

    /**
     * queueName picks the idQueue sub-queue that an id batch is added to. The other methods work
     * as in GenericQueueWithIDBitMap.
     */
    public interface Filter<T> {

        String queueName( T t );

        boolean isIDAction( T t );

        Collection<String> idCollection( T t);

        T wrap( Collection<String> ids);

    }

    // use queue for object that are not id batches
    private class AltQueueTask {
        /**
         * A null wrapped marks a wake-up entry. No equals is needed, because remove and contains
         * are unsupported.
         */
        final T wrapped;
        AltQueueTask( T toWrap ) {
            wrapped = toWrap;
        }
    }

    private final ShortQueuesGetPriorityIDBitMapQueue idQueue; // bit map for ids

    private final BlockingQueue<AltQueueTask> altQueue = new LinkedBlockingQueue<>();

    private final Filter<T> filter;

    /**
     * This value is passed to every idQueue.poll. It is not final, so the setter can change it
     * after construction.
     */
    private int preferredIdCollectionPollSize;

    /**
     * queueName and logSubQueues are passed unchanged to the id queue.
     */
    public GenericQueueWithPriorityIDBitMap(Filter<T> filter, int preferredIdCollectionPollSize, Supplier<String> queueName, Set<String> logSubQueues) {
        this.filter = filter;
        this.preferredIdCollectionPollSize = preferredIdCollectionPollSize;
        this.idQueue = new ShortQueuesGetPriorityIDBitMapQueue(queueName, logSubQueues);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed.
     */
    public void setPreferredIdCollectionPollSize( Integer preferredIdCollectionPollSize ) {
        this.preferredIdCollectionPollSize = preferredIdCollectionPollSize;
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
        // A wake-up marker taken here is dropped, and the id queue is polled instead.
        AltQueueTask helper = altQueue.poll();
        if (helper!=null && helper.wrapped!=null)
            return helper.wrapped;
        var collection = idQueue.poll(this.preferredIdCollectionPollSize);
        if (collection!=null)
            return filter.wrap(collection);
        return null;

    }

    @Override
    public int size() {
        // Pending wake-up markers in altQueue are counted as well.
        return idQueue.size()+altQueue.size();
    }

    @Override
    public boolean isEmpty() { // must be consistent with size
        return altQueue.isEmpty() && idQueue.isEmpty();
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
        // put never blocks on the unbounded altQueue, so false comes only from an interrupt.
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
            String queueName = filter.queueName(e);
            // The batch is added before the marker is queued, so a woken thread finds it.
            idQueue.add(col, queueName);
            if (altQueue.isEmpty())
            // wake up waiting threads in alt queue, so they can retry to poll both queues
            // might create a superfluous wakeup for other threads already registered on am empty alt queue, if only one thread should be woken up
                altQueue.put( new AltQueueTask(null) );
        } else {
            altQueue.put(new AltQueueTask(e));
        }
    }

    @Override
    public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
        // The timeout is not used, as put never waits for space.
        put(e);
        return true;
    }

    @Override
    public T take() throws InterruptedException {
        // Takers only block on altQueue; ids added meanwhile reach them only through the marker
        // that put queues.
        AltQueueTask helper = altQueue.poll();
        while (helper==null || helper.wrapped==null) {
            var collection = idQueue.poll(this.preferredIdCollectionPollSize);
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
        AltQueueTask helper = altQueue.poll();
        // Each wait on altQueue restarts the full timeout, so wake-up markers can stretch the
        // total wait.
        do {
            if (helper != null && helper.wrapped != null)
                return helper.wrapped;
            var collection = idQueue.poll(this.preferredIdCollectionPollSize);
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
    public T element() {
        throw new UnsupportedOperationException("no peeking opertions supported");
    }

    @Override
    public T peek() {
        throw new UnsupportedOperationException("no peeking opertions supported");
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
    public boolean remove( Object o) {
        // remove and contains throw here, unlike in GenericQueueWithIDBitMap.
        throw new UnsupportedOperationException("remove not implemented");
    }

    @Override
    public boolean contains( Object o) {
        throw new UnsupportedOperationException("contains not implemented");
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
