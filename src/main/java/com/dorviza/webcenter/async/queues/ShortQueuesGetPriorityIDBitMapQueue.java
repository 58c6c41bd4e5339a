package com.dorviza.webcenter.async.queues;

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
 * A queue consisting of named sub-queues.
 * IDs are retrieved round-robin across the sub-queues, so every sub-queue gets its share of each poll.
 * Sub-queues that run empty are removed.
 * 
 * The ID-queue is meant for reading many items at once and offers suboptimal throughput for one-at-a-time reading.
 *
 */
public class ShortQueuesGetPriorityIDBitMapQueue
{
	//each sub-queue swaps between a set and a paged bitmap based upon # items encountered
	private volatile Map<String, SmallOrLargeIDBitMapQueue> nameToQueueMap = new HashMap<>();
	/**
	 * Mirrors nameToQueueMap in a fixed order for round-robin; both change together, only under
	 * the write lock.
	 */
	private volatile List<Pair<String,SmallOrLargeIDBitMapQueue>> listOfNamedQueues = new ArrayList<>();
	private final ReentrantReadWriteLock queueMapLock = new ReentrantReadWriteLock(true);
	
	/**
	 * Index into listOfNamedQueues, kept across polls so the next poll resumes where the last one
	 * stopped.
	 */
	private volatile int roundRobinIndex = 0;
	private Object consumerLock = new Object();
	
	private final Supplier<String> queueName;
	private final Set<String> logSubQueues;
	private static final Logger logger = LogMgr.getLogger(ShortQueuesGetPriorityIDBitMapQueue.class);
	
	public ShortQueuesGetPriorityIDBitMapQueue()
	{
		// With an empty logSubQueues set, queueName.get() is never called, so the null supplier is
		// never dereferenced.
		this(null, Collections.emptySet());
	}
	
	/**
	 * Create a queue
	 * 
	 * @param queueName a name for this collection of queues, used for logging purposes
	 * @param logSubQueues sub-queues to be included in logging about adding/removing items in those queues
	 * 
	 */
	public ShortQueuesGetPriorityIDBitMapQueue(Supplier<String> queueName, Set<String> logSubQueues)
	{
		this.queueName=queueName;
		this.logSubQueues = logSubQueues;
	}
	
	/**
	 * @return The amount of node IDs
	 */
	public int size()
	{
		// Summed as a long and capped at Integer.MAX_VALUE so many large sub-queues cannot
		// overflow the int result.
		long totalSize=0;
		queueMapLock.readLock().lock();
		try
		{
			for (SmallOrLargeIDBitMapQueue q : nameToQueueMap.values())
			{
				totalSize += q.size();
				if (totalSize>Integer.MAX_VALUE) return Integer.MAX_VALUE;
			}
		}
		finally
		{
			queueMapLock.readLock().unlock();
		}
		return (int) totalSize;
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	public void clear()
	{
		queueMapLock.writeLock().lock();
		try
		{
			nameToQueueMap = new HashMap<>();
			listOfNamedQueues = new ArrayList<>();
			roundRobinIndex = 0;
			if (logSubQueues.size() > 0)
			{
				logger.log(Level.INFO, queueName.get() + " - all queues cleared");
			}
		}
		finally
		{
			queueMapLock.writeLock().unlock();
		}
	}

	public void add(Collection<String> ids, String queueName)
	{
		// A null name shares its sub-queue with the empty name.
		if (queueName == null) { queueName = ""; }
		queueMapLock.readLock().lock();
		try
		{
			SmallOrLargeIDBitMapQueue queue = nameToQueueMap.get(queueName);
			if (queue == null)
			{
				// The read lock cannot be upgraded, so it is dropped and the write lock taken. The
				// read lock is then retaken while the write lock is still held, so it remains held
				// after the write unlock.
				queueMapLock.readLock().unlock();
				queueMapLock.writeLock().lock();
				queueMapLock.readLock().lock();
				try
				{
					// Another adder may have created the sub-queue in the gap, so the map is
					// checked again.
					queue = nameToQueueMap.get(queueName);
					if (queue == null)
					{
						//create
						queue = new SmallOrLargeIDBitMapQueue();
						nameToQueueMap.put(queueName, queue);
						listOfNamedQueues.add(new Pair<>(queueName, queue));
					}
				}
				finally
				{
					queueMapLock.writeLock().unlock();
				}
			}
			// Done under the read lock so a poll cannot remove this sub-queue between lookup and
			// insertion.
			queue.putAll(ids);
			if (logSubQueues.contains(queueName))
			{
				logger.log(Level.INFO, this.queueName.get() + " - " + queueName + " queue expanded to size: " + queue.size());
			}
		}
		finally
		{
			queueMapLock.readLock().unlock();
		}
	}
	
	public Collection<String> poll()
	{
		return poll(400);
	}

	public Collection<String> poll(int maxAmount)
	{
		// Serialises consumers over roundRobinIndex; adders still run concurrently under the read
		// lock.
		synchronized (consumerLock)
		{
			//count which pools we should draw how many nodes from
			queueMapLock.readLock().lock();
			Set<String> potentiallyEmpty=null;
			Set<String> collectedIds;
			try
			{
				if (listOfNamedQueues.size()==0) return null;

				collectedIds = new HashSet<>();
				
				int[] sizes = new int[listOfNamedQueues.size()];
				int total = 0;
				for (int i = 0; i < sizes.length;i++)
				{
					// Sizes are a snapshot; later adds only leave extra items behind.
					sizes[i] = listOfNamedQueues.get(i).getRight().size();
					total += sizes[i];
				}
					
				
				// Clamping ends the loop once every snapshot size reaches zero.
				if (maxAmount > total) 
					maxAmount = total;
				
				int[] take = new int[listOfNamedQueues.size()];
				// Example: sizes [5,1,3], index 0, maxAmount 4 gives take [2,1,1]. Sub-queue 1 is
				// flagged and the index ends at 1.
				while (maxAmount > 0) 
				{
					if (sizes[roundRobinIndex] > 0) 
					{
						take[roundRobinIndex]++;
						sizes[roundRobinIndex]--;
						maxAmount--;
						if (sizes[roundRobinIndex] == 0)
						{
							if (potentiallyEmpty == null)
								potentiallyEmpty=new HashSet<>();
							// Only flagged, because an add may refill it; removal checks again
							// under the write lock.
							potentiallyEmpty.add(listOfNamedQueues.get(roundRobinIndex).getLeft());
						}
					}
					roundRobinIndex++;
					if (roundRobinIndex == listOfNamedQueues.size()) roundRobinIndex = 0;
				}
				
				//harvest amount from each queue
				for (int i = 0; i < take.length;i++) 
				{
					if (take[i] > 0)
					{
						SmallOrLargeIDBitMapQueue queue = listOfNamedQueues.get(i).getRight();
						// A HashSet merges an ID held by several sub-queues, so fewer IDs than
						// requested may come back.
						collectedIds.addAll(queue.take(take[i]));
						String queueName = listOfNamedQueues.get(i).getLeft();
						if (logSubQueues.contains(queueName))
						{
							logger.log(Level.INFO, this.queueName.get() + " - " + queueName + " queue decreased to size: " + queue.size());
						}
					}
				}
			}
			finally
			{
				queueMapLock.readLock().unlock();
			}
			//housekeeping: remove queues with zero members
			if (potentiallyEmpty != null)
			{
				queueMapLock.writeLock().lock();
				try
				{
					Iterator<Pair<String,SmallOrLargeIDBitMapQueue>> queueIterator = listOfNamedQueues.iterator();
					while (queueIterator.hasNext())
					{
						Pair<String,SmallOrLargeIDBitMapQueue> queue = queueIterator.next();
						// Removed only if still empty now that no read lock is held.
						if (potentiallyEmpty.contains(queue.getLeft()) && queue.getRight().isEmpty())
						{
							queueIterator.remove();
							nameToQueueMap.remove(queue.getLeft());
						}
					}
				}
				finally
				{
					// Keeps the index in range after sub-queues are removed.
					if (roundRobinIndex>=listOfNamedQueues.size()) roundRobinIndex=0;
					queueMapLock.writeLock().unlock();
				}
			}
			
			// Returns null rather than an empty collection when nothing was taken.
			return collectedIds.size()>0?collectedIds:null;
		}
	}

}
