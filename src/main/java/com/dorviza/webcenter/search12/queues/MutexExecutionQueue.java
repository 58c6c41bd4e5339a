/*
 * Hands out load actions from a wrapped id-bitmap queue so that, while an item id is held by one
 * taker, no other taker receives that id. poll records every id it returns in the blocked set; ids
 * that were already blocked are cut out of the returned action and remembered for re-adding. A
 * caller passes an action's ids to releaseLock once its work is done, which unblocks them and
 * queues any remembered ones again as a new action. put and releaseLock notify the private lock
 * object that take waits on.
 */
package com.dorviza.webcenter.search12.queues;

import com.dorviza.webcenter.async.queues.GenericQueueWithPriorityIDBitMap;
import com.dorviza.webcenter.search12.loadactions.LoadAction;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;

//hands out load actions so that an item id is never handed to two takers before its lock is released
public class MutexExecutionQueue implements BlockingQueue<LoadAction> {

    /**
     * Holds every stored action; poll removes from it, and releaseLock adds re-queued actions to
     * it directly rather than through put.
     */
    private final GenericQueueWithPriorityIDBitMap<LoadAction> genericQueueWithPriorityIDBitmap;
    /**
     * Ids handed out by poll and not yet released; any polled id found here is withheld from the
     * caller.
     */
    private final Set<String> blockedItemsIdsSet;
    /**
     * Ids that poll withheld because they were blocked; releaseLock puts them back on the queue
     * once their block is lifted, so they are not dropped.
     */
    private final Set<String> setOfIdsToReAddToQueue;

    /**
     * Monitor guarding both id sets across poll and releaseLock, and the object take waits on
     * while put and releaseLock notify it.
     */
    private final Object lock = new Object();

    public MutexExecutionQueue(GenericQueueWithPriorityIDBitMap<LoadAction> genericQueueWithPriorityIDBitMap) {

        this.genericQueueWithPriorityIDBitmap = genericQueueWithPriorityIDBitMap;

        blockedItemsIdsSet = Collections.synchronizedSet(new HashSet<String>());

        setOfIdsToReAddToQueue = Collections.synchronizedSet(new HashSet<String>());
    }

    public void releaseLock(Collection<String> itemIds) {

        synchronized (lock) {

            // Ids that were never blocked are simply ignored by removeAll.
            blockedItemsIdsSet.removeAll(itemIds);

            // Example: re-add set {A, C} and released [A, B] give {A}; only A is queued again,
            // while C stays until its own id is released.
            Collection<String> itemIdsToReAddToQueue = CollectionUtils.intersection(setOfIdsToReAddToQueue,itemIds);

            if (!itemIdsToReAddToQueue.isEmpty()) {

                setOfIdsToReAddToQueue.removeAll(itemIdsToReAddToQueue);

                // This happens inside the same monitor as the unblocking, so a concurrent poll
                // cannot run between the ids becoming free and the action being present.
                genericQueueWithPriorityIDBitmap.add(new LoadAction(itemIdsToReAddToQueue, "re-added-queue"));
            }

            // notifyAll rather than notify, because several takers may be waiting and any of them
            // may now receive the re-added action.
            lock.notifyAll();
        }
    }

    /**
     * Only forwarded to the underlying queue; how it uses the size is decided there.
     */
    public void setPreferredIdCollectionPollSize(int preferredIdCollectionPollSize) {
        genericQueueWithPriorityIDBitmap.setPreferredIdCollectionPollSize(preferredIdCollectionPollSize);
    }

    @Override
    public LoadAction remove() {

        LoadAction out = poll();

        if (out == null) {
            throw new NoSuchElementException();
        }

        return out;
    }

    /**
     * Loops because an action can shrink to nothing once its blocked ids are cut out; it then
     * polls the next action instead of returning null while work may remain. Example: blocked {A},
     * polled action {A, B}: A goes to the re-add set, B becomes blocked and an action holding only
     * B is returned.
     */
    @Override
    public LoadAction poll() {

        synchronized (lock) {
            while (true) {
                LoadAction foundItem = genericQueueWithPriorityIDBitmap.poll();

                // Null only when the underlying queue is empty; withheld ids are not in it, so
                // null can come back while ids still wait for release.
                if (foundItem == null) return null;

                Collection<String> foundButBlockedItemsSet = CollectionUtils.intersection(blockedItemsIdsSet,foundItem.getItemIds());

                if (foundButBlockedItemsSet.isEmpty()) {
                    //no problems, release
                    blockedItemsIdsSet.addAll(foundItem.getItemIds());
                    // The returned ids stay blocked until a caller passes them to releaseLock.
                    return foundItem;
                }
                else {
                    // cut out the ones we still have and we should still re-add/
                    // The remainder stays for the caller
                    LoadAction itemContainingBlockedIds = foundItem.filterKeep(foundButBlockedItemsSet);
                    setOfIdsToReAddToQueue.addAll(itemContainingBlockedIds.getItemIds());

                    LoadAction itemContainingNonBlockedIds = foundItem.filterOut(foundButBlockedItemsSet);

                    // When every id was blocked, the polled action is consumed here and nothing is
                    // returned for it.
                    if (!itemContainingNonBlockedIds.isEmpty()) {
                        //release every looked at item which is not already blocked
                        blockedItemsIdsSet.addAll(itemContainingNonBlockedIds.getItemIds());
                        return itemContainingNonBlockedIds;
                    }
                    // if filtering made our collection empty, poll again before giving up
                }
            }
        }
    }

    /**
     * Counts only actions in the underlying queue; ids waiting to be re-added are not included.
     */
    @Override
    public int size() {
        return genericQueueWithPriorityIDBitmap.size();
    }

    @Override
    public boolean isEmpty() {
        return genericQueueWithPriorityIDBitmap.isEmpty();
    }

    @Override
    public void clear() {
        // Clears only the underlying queue; the blocked and re-add sets keep their ids.
        genericQueueWithPriorityIDBitmap.clear();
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

    @Override
    public boolean offer(LoadAction e, long timeout, TimeUnit unit) throws InterruptedException {
        put(e);
        return true;
    }

    @Override
    public void put(LoadAction e) throws InterruptedException {

        boolean successfulAdd = genericQueueWithPriorityIDBitmap.add(e);

        // Waiters are woken only when the underlying queue accepted the action; a rejected add
        // returns quietly and offer still reports true.
        if (successfulAdd) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }

    }

    @Override
    public LoadAction take() throws InterruptedException {

        while (true) {

            // The lock is held over the poll and the wait, so no put or releaseLock can slip in
            // between an empty poll and the wait.
            synchronized (lock) {
                // poll takes the same monitor again, which Java allows since intrinsic locks are
                // reentrant.
                LoadAction foundItem = poll();

                if (foundItem != null) return foundItem;

                // This is reached only when the queue held no unblocked id. A polled action whose
                // ids were all blocked is consumed, and its ids wait in setOfIdsToReAddToQueue.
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
        // No capacity limit is reported, and put never waits for space.
        return Integer.MAX_VALUE;
    }

    @Override
    public LoadAction element() {
        throw new UnsupportedOperationException("no peeking opertions supported");
    }

    @Override
    public LoadAction peek() {
        throw new UnsupportedOperationException("no peeking opertions supported");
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
