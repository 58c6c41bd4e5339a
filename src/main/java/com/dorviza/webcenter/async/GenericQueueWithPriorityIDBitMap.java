/*
 * Routes each element through a Filter: for ID actions, put stores the action's IDs in a
 * ShortQueuesGetPriorityIDBitMapQueue under the action's queue name, and it queues every other
 * element in altQueue inside an AltQueueTask. Retrieval checks altQueue first. If that yields
 * nothing, it polls up to preferredIdCollectionPollSize IDs and turns them back into an element
 * with filter.wrap. Storing an ID action also puts a null-wrapped marker into an empty altQueue,
 * so a thread blocked in take wakes and looks at the ID queue. The queue has no capacity limit,
 * and peeking, iteration, conversion and bulk operations throw UnsupportedOperationException.
 */
package com.dorviza.webcenter.async;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/* 
 * Multithreaded ID BlockingQueue.
 * Behavior:
 * - ID actions are collected into named ID queues and handed out wrapped as ID collections.
 * - Duplicates removed, all id queues with equal name are merged
 * - other actions are queued separately and are handed out before the ID collections.
 * - peeking, iterating, conversion and bulk operations are not supported.
 */
public class GenericQueueWithPriorityIDBitMap<T> implements BlockingQueue<T>{

	/**
	 * put calls isIDAction to choose the route, then idCollection and queueName for ID actions,
	 * while poll and take call wrap to turn a batch of IDs back into one element.
	 */
	public static interface Filter<T>{
		public boolean isIDAction(T action);
		public Collection<String> idCollection(T action);
		public String queueName(T action);
		public T wrap(Collection<String> ids);
	}
	
	/**
	 * A null wrapped value marks a wake-up entry, not an element, and every reader consumes and
	 * skips it.
	 */
	private class AltQueueTask{
		final T wrapped;
		AltQueueTask(T toWrap){this.wrapped = toWrap;}
	}
	
	private final ShortQueuesGetPriorityIDBitMapQueue idQueue;
	private final BlockingQueue<AltQueueTask> altQueue = new LinkedBlockingQueue<>();
	private final Filter<T> filter;
	/**
	 * Upper bound on the IDs packed into one wrapped element, 400 with the single-argument
	 * constructor.
	 */
	private final int preferredIdCollectionPollSize;
	
	public GenericQueueWithPriorityIDBitMap(Filter<T> filter) {
		this(filter, 400);
	}

	public GenericQueueWithPriorityIDBitMap(Filter<T> filter, int preferredIdCollectionPollSize) {
		// With an empty log set the ID queue never logs, so the empty-name supplier is never read.
		this(filter, preferredIdCollectionPollSize, () -> "", Collections.emptySet());
	}
	
	public GenericQueueWithPriorityIDBitMap(Filter<T> filter, int preferredIdCollectionPollSize, Supplier<String> queueName, Set<String> logSubQueues) {
		this.filter = filter;
		this.preferredIdCollectionPollSize = preferredIdCollectionPollSize;
		this.idQueue = new ShortQueuesGetPriorityIDBitMapQueue(queueName, logSubQueues);
	}

	/*
	 * non-blocking queueing functions
	 */

	@Override
	public T remove() {
		T out = poll();
		if (out == null)
			throw new NoSuchElementException();
		return out;
	}

	@Override
	public T poll() {
		// A marker is consumed here and falls through to the ID queue: with only a marker in
		// altQueue and 3 IDs stored, the marker is dropped and one element wrapping the 3 IDs is
		// returned.
		AltQueueTask helper = altQueue.poll();
		if(helper != null && helper.wrapped != null)
			return helper.wrapped;
		// Null when no named sub-queue holds IDs.
		Collection<String> collection = idQueue.poll(preferredIdCollectionPollSize);
		if(collection != null)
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
		// Counts individual IDs plus every altQueue entry, markers included: one ID action of 500
		// new IDs gives 501, yet with a poll size of 400 it drains as two elements.
		return idQueue.size() + altQueue.size();
	}

	@Override
	public boolean isEmpty() {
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

	/*
	 * unsupported operations
	 */
	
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

	/*
	 * queue clear operation
	 */
	
	@Override
	public void clear() {
		idQueue.clear();
		altQueue.clear();
	}

	/*
	 * queueing functions
	 */
	
	@Override
	public boolean add(T e) {
		return offer(e);
	}

	@Override
	public boolean offer(T e) {
		// Clears the interrupt flag so that put, which may block interruptibly, can proceed; the
		// finally block restores the flag either way.
		boolean interrupted = Thread.interrupted();
		try {
			put(e);
		} catch (InterruptedException x) {
			// An interrupt during put makes offer report failure instead of throwing.
			interrupted = true;
			return false;
		} finally {
			if (interrupted)
				Thread.currentThread().interrupt();
		}
		return true;
	}

	@Override
	public void put(T e) throws InterruptedException {
		if (filter.isIDAction(e)) {
			final Collection<String> col = filter.idCollection(e);
			final String queueName = filter.queueName(e);
			// IDs for the same queue name merge into one sub-queue, whatever action carried them.
			idQueue.add(col, queueName);
			if (altQueue.isEmpty()) { //just be sure there is at least one piece in the queue without ID, so a taking thread wakes up.
				altQueue.put(new AltQueueTask(null));
			}
		} else
			altQueue.put(new AltQueueTask(e));
	}


	@Override
	public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
		put(e); //timeout is ignored
		return true;
	}
	
	/*
	 * idle queue waiting functions
	 */

	@Override
	public T take() throws InterruptedException {
		AltQueueTask helper = altQueue.poll();
		// Loops while the entry is missing or a marker, and checks the ID queue before each
		// blocking wait, so any ID batch is handed out before the thread sleeps again.
		while(helper == null || helper.wrapped == null){
			Collection<String> collection = idQueue.poll(preferredIdCollectionPollSize);
			if(collection != null)
				return filter.wrap(collection);
			// Blocks until a plain element or a marker arrives; a marker restarts the loop and the
			// ID queue is polled again.
			helper = altQueue.take();
		}
		return helper.wrapped;
	}
	
	@Override
	public T poll(long timeout, TimeUnit unit) throws InterruptedException {
		AltQueueTask helper = altQueue.poll();
		while(true){
			if(helper != null && helper.wrapped != null)
				return helper.wrapped;
			Collection<String> collection = idQueue.poll(preferredIdCollectionPollSize);
			if(collection != null)
				return filter.wrap(collection);
			// Each wait uses the full timeout again, and null means the wait ended with nothing
			// arriving.
			helper = altQueue.poll(timeout, unit);
			if(helper == null)
				return null;
		}
	}
	
	/*
	 * capacity and further unsupported operations
	 */

	@Override
	public int remainingCapacity() {
		// altQueue is an unbounded LinkedBlockingQueue and the ID queue has no limit.
		return Integer.MAX_VALUE;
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
	public int drainTo(Collection<? super T> c) {
		throw new UnsupportedOperationException("no full conversion allowed");
	}

	@Override
	public int drainTo(Collection<? super T> c, int maxElements) {
		throw new UnsupportedOperationException("no full conversion allowed");
	}

}
