package com.dorviza.webcenter.search12.queues;

import com.dorviza.webcenter.search12.loadactions.LoadAction;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Puts go only to the priority queue, and takers always drain it before the shared queue. The
 * shared queue is filled by its own owner, and this class only reads from it and forwards lock
 * releases to it.
 */
public class CompositeBlockingQueue implements BlockingQueue<LoadAction> {

    private final Queue<LoadAction> priorityQueue;
    private final MutexExecutionQueue sharedQueue;

    private final Object lock = new Object();

    public CompositeBlockingQueue(Queue<LoadAction> prioQueue, MutexExecutionQueue sharedQueue) {

        this.priorityQueue = prioQueue;
        this.sharedQueue = sharedQueue;
    }

    @Override
    public LoadAction remove() {

        LoadAction out = poll();

        if (out == null) {
            throw new NoSuchElementException();
        }

        return out;
    }

    @Override
    public LoadAction poll() {
        return pollBothQueues();
    }

    private LoadAction pollBothQueues() {

        // Priority items always win. The shared queue is reached only when the priority queue is
        // empty at the moment of polling.
        LoadAction foundFromPriorityQueue = priorityQueue.poll();

        if (foundFromPriorityQueue != null) return foundFromPriorityQueue;

        LoadAction foundFromSub = sharedQueue.poll();

        if (foundFromSub != null) return foundFromSub;

        return null;
    }


    @Override
    public int size() {
        // These are two separate reads, so under concurrent puts or takes the sum may not match
        // any single moment.
        return priorityQueue.size() + sharedQueue.size();
    }

    @Override
    public boolean isEmpty() {
        return priorityQueue.isEmpty() && sharedQueue.isEmpty();
    }

    @Override
    public void clear() {
        //we cannot clear the composite queue, because then we flush the contents of all the sub queues. Only the composite can be responsible for that
        priorityQueue.clear();
    }

    @Override
    public boolean add(LoadAction e) {
        return offer(e);
    }

    @Override
    public boolean offer(LoadAction e) {

        try {
            put(e);
            return true;
        } catch (InterruptedException x) {
            return false;
        }
    }

    /**
     * Takers here wait on this object's own lock. Anything that makes the shared queue non-empty
     * without going through put or releaseLock must call this, or a waiting take stays asleep.
     */
    public void notifyQueueIsUpdated() {
        synchronized (lock) {
            // notify wakes at most one taker, which matches one new item per put.
            lock.notify();
        }
    }

    public void releaseLock(Collection<String> itemIds) {
        //when a lock is released, that does not mean the shared queue will now have new items. Only the releaselock of the shared queue can do that decision
        sharedQueue.releaseLock(itemIds);
        // Released ids may have been re-queued into the shared queue, so a waiting taker is woken
        // to look again.
        notifyQueueIsUpdated();
    }

    @Override
    public void put(LoadAction e) throws InterruptedException {
        //not added to the shared queue, because that is a sub queue managed by another object
        priorityQueue.add(e);
        notifyQueueIsUpdated();
    }

    @Override
    public boolean offer(LoadAction e, long timeout, TimeUnit unit) throws InterruptedException {
        put(e);
        return true;
    }

    @Override
    public LoadAction take() throws InterruptedException {

        // The loop re-polls after every wakeup, because another taker may already have taken the
        // item, and wait can also return spuriously.
        while (true) {

            // This is a lock-free attempt. Only an empty result pays for entering the monitor.
            LoadAction foundItem = pollBothQueues();

            if (foundItem != null) return foundItem;

            synchronized (lock) {

                //given the lock we only check after the locking
                foundItem = pollBothQueues();

                if (foundItem != null) return foundItem;

                //when you leave the synchronized and you have not found it, another thread could put something on the queue in the meantime.
                //the notify can therefore not be send between the polling and the waiting, therefore the lock is added to this code
                lock.wait();
            }

        }
    }

    @Override
    public LoadAction poll(long timeout, TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("no polling with timout supported");
    }

    @Override
    public int remainingCapacity() {
        // The queue reports unbounded capacity, so put never waits for space.
        return Integer.MAX_VALUE;
    }

    @Override
    public LoadAction element() {
        throw new UnsupportedOperationException("no peeking operations supported");
    }

    @Override
    public LoadAction peek() {
        throw new UnsupportedOperationException("no peeking operations supported");
    }

    @Override
    public Iterator<LoadAction> iterator() {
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
    public boolean addAll(Collection<? extends LoadAction> c) {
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
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("remove not implemented");
    }

    @Override
    public boolean contains(Object o) {
        throw new UnsupportedOperationException("contains not implemented");
    }

    @Override
    public int drainTo(Collection<? super LoadAction> c) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public int drainTo(Collection<? super LoadAction> c, int maxElements) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }
}
