package com.dorviza.webcenter.async;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A bitmap queue that uses a smaller regular set-based queue while there are a small amount of IDs expected.
 * Once adding a collection of ids would exceed a certain numeric threshold, the queue becomes considered 'large' and
 * a large queue based on a paged bit array is used.
 * <br/>
 * The object and its nested subqueues are setup to be thread-safe. The public methods putAll() and take(X)
 * are ready to be called simulteanously.
 *
 */
public class SmallOrLargeIDBitMapQueue {
	
	/**
	 * Above 200 IDs the set is replaced by the paged bitmap queue. For example, 150 held plus 60
	 * incoming gives 210 and switches.
	 */
	private static int MAXSMALLQUEUESIZE = 200; //the point when bit maps become interesting

	/**
	 * The mode and queue references change only under the write lock, so holders of the read lock
	 * see a stable mode.
	 */
	private volatile boolean large = false;
	private volatile Set<String> smallQueue;
	private volatile PagedBitMapIDQueue largeQueue;
	
	//read write lock: only when state changes a write lock must be acquired
	private final ReadWriteLock whichQueueLock = new ReentrantReadWriteLock(true);
	
	/**
	 * @return The amount of ID's currently hold in this queue.
	 */
	public int size() {
		whichQueueLock.readLock().lock();
		try{
			if(!large) {
				return smallQueue != null ? smallQueue.size() : 0;
			}else {
				return largeQueue.size();
			}
		}finally{
			whichQueueLock.readLock().unlock();
		}
	}
	
	/**
	 * @return True when the queue is small and holds no ID's.
	 */
	public boolean isEmpty() {
		whichQueueLock.readLock().lock();
		try{
			// A large queue always counts as non-empty, even at size 0. It turns small again only
			// when take finds nothing left to poll.
			return !large && (smallQueue == null || smallQueue.size() == 0);
		}finally{
			whichQueueLock.readLock().unlock();
		}
	}
	
	/**
	 *  Puts collection of IDs into current queue, and swaps via quick copy to a paged bit set when
	 *  incoming queue can't fit within the current queue.
	 */
	public void putAll(Collection<String> items) {
		whichQueueLock.readLock().lock();
		try{
			//switch to the large queue when the small queue would exceed its maximum size
			if(!large && (size() + items.size()) > MAXSMALLQUEUESIZE){
				// Release read, take write, re-take read, then re-check, because another thread
				// may have switched first. The small set is copied into the large queue before it
				// is dropped, so no ID is lost.
				whichQueueLock.readLock().unlock();
				whichQueueLock.writeLock().lock();
				whichQueueLock.readLock().lock();
				try{
					if(!large && ((size() + items.size()) > MAXSMALLQUEUESIZE)) {
						large = true;
						largeQueue = new PagedBitMapIDQueue();
						if(smallQueue != null)
							largeQueue.add(smallQueue);
						smallQueue = null;
					}
				}finally{
					whichQueueLock.writeLock().unlock();
				}
			}
			//check if on small queue, but it is null, so initialize it
			if(!large && smallQueue == null){
				whichQueueLock.readLock().unlock();
				whichQueueLock.writeLock().lock();
				whichQueueLock.readLock().lock();
				try{
					if(!large && smallQueue == null){
						smallQueue = ConcurrentHashMap.newKeySet(); //keyset is thread safe
					}
				}finally{
					whichQueueLock.writeLock().unlock();
				}
			}
			if(large) {
				largeQueue.add(items);
			}else {
				smallQueue.addAll(items); //queue is thread save: it can handle its own writes and reads simultaneously.
			}
		}finally{
			whichQueueLock.readLock().unlock();
		}
	}
	
	/**
	 * @param amount Amount to collect from this queue.
	 * @return A list of String size 'amount', or smaller if less data was available, containing IDs.
	 */
	public Collection<String> take(int amount){
		List<String> collected = new ArrayList<>(amount);
		whichQueueLock.readLock().lock();
	
		try{
			if(large) {
				while(collected.size() < amount) {
					// Each poll hands out a batch of unknown size.
					Collection<String> polled = largeQueue.poll();
					if(polled == null) {
						//go to queue switching state, return what was collected when the queue can't be read either.
						whichQueueLock.readLock().unlock();
						whichQueueLock.writeLock().lock(); //quickly swap to write lock
						whichQueueLock.readLock().lock(); //when no switched has been made make switch ourselves and swtich modus of operation
						try{
							// Another thread already switched back to small while this one waited
							// for the write lock.
							if(!large)
								return collected;
							polled = largeQueue.poll();
							if(polled == null) {
								// A second empty poll under the write lock proves the large queue
								// is drained. It is dropped, and later adds start a fresh small
								// set.
								largeQueue = null;
								large = false;
								return collected;
							}
						}finally{
							whichQueueLock.writeLock().unlock();
						}
					}
					//take the needed amount and add the surplus of the polled ids back to the queue
					int amountToReAdd = polled.size() - (amount - collected.size());
					List<String> reAdd = amountToReAdd > 0 ? new ArrayList<>(amountToReAdd) : null; 
					polled.forEach((id) -> {
						if(collected.size() < amount)
							collected.add(id);
						else
							reAdd.add(id);
					});
					if(reAdd != null)
						largeQueue.add(reAdd);
				}
			}else if(smallQueue != null) {
				// Removing from the concurrent key set lets concurrent putAll calls continue, and only
				// the caller whose remove succeeds collects the ID. IDs added meanwhile may or may not be seen.
				Iterator<String> iterator = smallQueue.iterator();
				while(collected.size() < amount && iterator.hasNext()) {
					String id = iterator.next();
					if(smallQueue.remove(id))
						collected.add(id);
				}
			}
			return collected;
		}finally{
			whichQueueLock.readLock().unlock();
		}
	}	

}
