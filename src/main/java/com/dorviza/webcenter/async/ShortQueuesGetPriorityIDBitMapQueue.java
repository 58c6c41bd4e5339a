/*
 * Holds named SmallOrLargeIDBitMapQueue sub-queues in a map for lookup by name and a list that
 * sets the round-robin order, both guarded by one fair read-write lock. add and poll do their main
 * work under the read lock and take the write lock only to create a missing sub-queue or to drop
 * ones that poll emptied. poll spreads its amount one ID at a time across the non-empty
 * sub-queues, starting at roundRobinIndex, takes that many from each, and returns the union.
 * Logging happens only for names in logSubQueues, prefixed by the supplier's name.
 */
package com.dorviza.webcenter.async;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Round robin ID queue containing named ID bitmap queues.
 * Polling takes IDs evenly from all non-empty named queues and removes queues that became empty.
 */
public class ShortQueuesGetPriorityIDBitMapQueue {
	
	/**
	 * Map and list hold the same sub-queues; list positions index the sizes and take arrays in
	 * poll.
	 */
	private volatile Map<String, SmallOrLargeIDBitMapQueue> queuesByName = new HashMap<>();
	private volatile List<Pair<String, SmallOrLargeIDBitMapQueue>> queues = new ArrayList<>();
	
	private final ReentrantReadWriteLock queueMapLock = new ReentrantReadWriteLock(true);
	/**
	 * Position where the next poll starts distributing, kept between calls.
	 */
	private int roundRobinIndex = 0;
	private final Supplier<String> queueName;
	private final Set<String> logSubQueues;
	private static final Logger log = LogMgr.getLogger(ShortQueuesGetPriorityIDBitMapQueue.class);

	public ShortQueuesGetPriorityIDBitMapQueue() {
		// A null supplier works with an empty log set, because the supplier is read only when a
		// name is in the set or the set is non-empty.
		this(null, Collections.emptySet());
	}
	
	public ShortQueuesGetPriorityIDBitMapQueue(Supplier<String> queueName, Set<String> logSubQueues) {
		this.queueName = queueName;
		this.logSubQueues = logSubQueues;
	}
	
	public int size() {
		// Sums in a long and clamps to Integer.MAX_VALUE so many large sub-queues cannot overflow
		// the int result.
		long totalSize = 0;
		queueMapLock.readLock().lock();
		try{
			for(SmallOrLargeIDBitMapQueue q : queuesByName.values()) {
				totalSize += q.size();
				if (totalSize > Integer.MAX_VALUE)
					return Integer.MAX_VALUE;
			}
			return (int) totalSize;
		}finally{
			queueMapLock.readLock().unlock();
		}
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	public void clear() {
		queueMapLock.writeLock().lock();
		try{
			queuesByName = new HashMap<String, SmallOrLargeIDBitMapQueue>();
			queues = new ArrayList<>();
			// Reset so the index stays inside the now-empty list.
			roundRobinIndex = 0;
			if(logSubQueues.size() > 0) {
				log.log(Level.INFO, queueName.get() + " - all queues cleared");
			}
		}finally{
			queueMapLock.writeLock().unlock();
		}
	}
	
	public void add(Collection<String> ids, String queueName) {
		// A null name shares the sub-queue of the empty name.
		if(queueName == null) //defaults to the unnamed queue
			queueName = "";
		queueMapLock.readLock().lock();
		try{
			SmallOrLargeIDBitMapQueue queue = queuesByName.get(queueName);
			if(queue == null) {
				// A read lock cannot be upgraded, so it is dropped before the write lock is taken.
				// It is then retaken while the write lock is held, which is allowed, so the read
				// lock is still held after the write unlock for putAll and the finally.
				queueMapLock.readLock().unlock();
				queueMapLock.writeLock().lock();
				queueMapLock.readLock().lock();
				try{
					// Checks again because another thread may have created the sub-queue between
					// the unlock and the write lock.
					queue = queuesByName.get(queueName);
					if(queue == null) {
						queue = new SmallOrLargeIDBitMapQueue();
						queuesByName.put(queueName, queue);
						queues.add(new Pair<>(queueName, queue));
					}
				}finally{
					queueMapLock.writeLock().unlock();
				}
			}
			// Runs under the read lock, so poll's cleanup, which needs the write lock, cannot
			// remove this sub-queue between lookup and insert.
			queue.putAll(ids);
			if(logSubQueues.contains(queueName)) {
				log.log(Level.INFO, this.queueName.get() + " - " + queueName + " queue expanded to size: " + queue.size());
			}
		}finally{
			queueMapLock.readLock().unlock();
		}
	}
	
	public Collection<String> poll(){
		return poll(400);
	}
	
	public Collection<String> poll(int maxAmount){
		queueMapLock.readLock().lock();
		Set<String> potentiallyEmptyQueues = null;
		Set<String> collectedIds;
		try{
			if(queues.size() == 0)
				return null;
			collectedIds = new HashSet<>();
			int[] sizes = new int[queues.size()];
			int total = 0;
			for(int i = 0 ; i < sizes.length; i++){
				sizes[i] = queues.get(i).getRight().size();
				total += sizes[i];
			}
			
			// Clamps to what is stored so the distribution loop ends: asking 400 of 9 stored IDs
			// plans 9.
			if(maxAmount > total)
				maxAmount = total;

			//divide over queues
			int[] take = new int[queues.size()];
			int index = roundRobinIndex;
			// Example with sizes [3,1,5], start 0 and amount 6: passes give take [1,1,1], then
			// [2,1,2], then the third ID of queue 0, for [3,1,2]; queues 1 and 0 are marked as
			// possibly empty and the index ends at 1.
			while (maxAmount > 0) {
				if (sizes[index] > 0) {
					take[index]++;
					sizes[index]--;
					maxAmount--;

					if (sizes[index] == 0) {
						if (potentiallyEmptyQueues == null)
							potentiallyEmptyQueues = new HashSet<>();
						potentiallyEmptyQueues.add(queues.get(index).getLeft());
					}
				}
				index++;
				if (index == sizes.length)
					index = 0;
			}
			// The next poll starts just after the last sub-queue served.
			roundRobinIndex = index;
			
			//collect bits
			for(int i = 0; i < take.length; i++){
				if(take[i] > 0) {
					SmallOrLargeIDBitMapQueue queue = queues.get(i).getRight();
					// collectedIds is a set, so an ID found in several named sub-queues is
					// returned once and the result can hold fewer IDs than planned.
					collectedIds.addAll(queue.take(take[i]));
					String queueName = queues.get(i).getLeft();
					if(logSubQueues.contains(queueName)) {
						log.log(Level.INFO, this.queueName.get() + " - " + queueName + " queue decreased to size: " + queue.size());
					}
				}
			}
		}finally{
			queueMapLock.readLock().unlock();
		}
		//remove the queues that became empty
		if(potentiallyEmptyQueues != null) {
			// Cleanup runs under the write lock after the read lock is released. Each candidate is
			// checked again with isEmpty, because puts may have refilled it in between.
			queueMapLock.writeLock().lock();
			try{
				Iterator<Pair<String, SmallOrLargeIDBitMapQueue>> queueIterator = queues.iterator();
				while (queueIterator.hasNext()) {
					Pair<String, SmallOrLargeIDBitMapQueue> queue = queueIterator.next();
					if(potentiallyEmptyQueues.contains(queue.getLeft()) && queue.getRight().isEmpty()) {
						queueIterator.remove();
						queuesByName.remove(queue.getLeft());
					}
				}
			}finally{
				// make sure round robin index wraps to 0 if it is beyond the last queue position.
				if(roundRobinIndex >= queues.size()) {
					roundRobinIndex = 0;
				}
				queueMapLock.writeLock().unlock();
			}
		}
		// Null instead of an empty set when nothing was collected, which the caller treats as no
		// ID work.
		return collectedIds.size() > 0 ? collectedIds : null;
	}
}
