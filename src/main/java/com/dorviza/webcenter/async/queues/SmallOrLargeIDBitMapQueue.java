package com.dorviza.webcenter.async.queues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Used for queuing node IDs
 * 
 * Uses a concurrent set internally while small, when it becomes large, switches to
 * a PagedBitMapIDQueue
 *
 */
public class SmallOrLargeIDBitMapQueue
{
	/**
	 * Example: 150 held plus a batch of 60 gives 210, which exceeds 200 and switches to the paged
	 * queue.
	 */
	private static int MAXSMALLQUEUESIZE = 200;
	/**
	 * Becomes false again only in take(), once the paged queue yields nothing.
	 */
	private volatile boolean large=false;
	private volatile Set<String> smallQueue;
	private volatile PagedBitMapIDQueue largeQueue;
	//guards switching between small and large
	private final ReadWriteLock whichQueueLock = new ReentrantReadWriteLock(true);
	
	public int size()
	{
		whichQueueLock.readLock().lock();
		try
		{
			if (!large)
			{
				return smallQueue != null ? smallQueue.size() : 0;
			}
			return largeQueue.size();
		}
		finally
		{
			whichQueueLock.readLock().unlock();
		}
	}
	
	public boolean isEmpty()
	{
		whichQueueLock.readLock().lock();
		try
		{
			// Reports not empty in large mode whatever the paged queue holds.
			return !large && (smallQueue == null || smallQueue.size() == 0);
		}
		finally
		{
			whichQueueLock.readLock().unlock();
		}
	}
	
	/**
	 * Add items to the queue, switching internal mode from a concurrent set to PagedBitMapIDQueue based upon size 
	 * @param items the IDs to add
	 */
	public void putAll(Collection<String> items)
	{
		//read lock to verify we need to be writing to the large queue
		whichQueueLock.readLock().lock();
		try
		{
			if (!large && size() + items.size() > MAXSMALLQUEUESIZE)
			{
				//read to write (there is a gap, so the condition is checked again below)
				whichQueueLock.readLock().unlock();
				whichQueueLock.writeLock().lock();
				// Read lock is retaken under the write lock so the method still holds it after the
				// write unlock.
				whichQueueLock.readLock().lock();
				try
				{
					//reverify that we didn't concurrently pass here too
					if (!large && size() + items.size() > MAXSMALLQUEUESIZE)
					{	
						large=true;
						largeQueue = new PagedBitMapIDQueue();
						// Existing IDs move into the paged queue before the set is dropped.
						if (smallQueue != null) { largeQueue.add(smallQueue); }
						smallQueue = null;
					}
				}
				finally
				{
					//downgrade back to read
					whichQueueLock.writeLock().unlock();
				}
			}
			//now we upgrade back to cause small one to be created
			
			if (!large && smallQueue == null)
			{
				//read to write (there is a gap, so the condition is checked again below)
				whichQueueLock.readLock().unlock();
				whichQueueLock.writeLock().lock();
				whichQueueLock.readLock().lock();
				try
				{
					//verify that we didn't concurrently pass here too
					if (!large && smallQueue == null)
					{	
						// A concurrent set, because putAll and take both run under the shared read
						// lock.
						smallQueue = ConcurrentHashMap.newKeySet();
					}
				}
				finally
				{
					//downgrade back to read
					whichQueueLock.writeLock().unlock();
				}
			}
			
			if (large)
			{
				largeQueue.add(items);
			}
			else
			{
				smallQueue.addAll(items);
			}
		}
		finally
		{
			whichQueueLock.readLock().unlock();
		}
	}
	
	public Collection<String> take(int amount)
	{
		List<String> collected = new ArrayList<>(amount);
		whichQueueLock.readLock().lock();
		try
		{
			if (large)
			{				
				while (collected.size() < amount)
				{
					Collection<String> polled = largeQueue.poll();
					if (polled == null)
					{
						//read to write
						whichQueueLock.readLock().unlock();
						whichQueueLock.writeLock().lock();
						whichQueueLock.readLock().lock();
						try
						{
							if (large)
							{
								polled = largeQueue.poll();
								if (polled == null)
								{
									// Back to small mode with no set; the next putAll creates one.
									largeQueue = null;
									large=false;
									break;
								}
							}
							else break;
						}
						finally
						{
							//downgrade
							whichQueueLock.writeLock().unlock();
						}
					}
					// Example: amount 10, collected 4, polled 8 leaves 2 to put back.
					int amountToReAdd = polled.size() - (amount - collected.size());
					List<String> reAdd = amountToReAdd > 0? new ArrayList<>(amountToReAdd) : null;
					polled.forEach(id -> 
					{
						if (collected.size() < amount)
						{
							collected.add(id);
						}
						else
						{
							reAdd.add(id);
						}
					});
					if (reAdd != null) largeQueue.add(reAdd);
				}
			}
			else if (smallQueue != null)
			{
				Iterator<String> iterator = smallQueue.iterator();
				while (collected.size()<amount && iterator.hasNext())
				{
					String id = iterator.next();
					if (smallQueue.remove(id)) collected.add(id);
				}
			}
		}
		finally
		{
			whichQueueLock.readLock().unlock();
		}
		return collected;
	}

}
