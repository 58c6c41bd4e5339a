/*
 * Disposes of retired index searchers on a background worker. queueForDiscard queues a searcher,
 * and doAction calls cleanupWhenAllDoneSearchingBlocking on it, so the caller does not wait for
 * that blocking cleanup. IndexSearcherInstance.INVALID is the deblocking action and is skipped.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.AsyncExecutor;
import com.dorviza.webcenter.async.AsyncHelper;

import java.util.LinkedList;
import java.util.Queue;

class ThreadedSearchGC extends AsyncExecutor<IndexSearcherInstance> implements AsyncHelper.ProvidesDeamonInfo {

	private static final Object KEY = new Object();

	/** use this to obtain the right instance */
	protected static ThreadedSearchGC getOneStarted() {
		return getOneStarted(ThreadedSearchGC.class, KEY, false, new AsyncExecutor.Generator<ThreadedSearchGC>() {

			@Override
			public ThreadedSearchGC generate() {
				return new ThreadedSearchGC();
			}

			@Override
			public String toString() {
				return ThreadedSearchGC.class.toString() + ".generator" ;
			}
		});
	}

	@Override
	protected IndexSearcherInstance deblockingAction() {
		return IndexSearcherInstance.INVALID;
	}

	@Override
	public boolean isDeamon() {
		return true;
	}

	@Override
	protected void doAction(IndexSearcherInstance searcher) throws Exception {
		// Compared by identity with the INVALID sentinel, so only real searchers are cleaned up.
		if(searcher != IndexSearcherInstance.INVALID) {
			searcher.cleanupWhenAllDoneSearchingBlocking();
		}
	}
	
	boolean queueForDiscard(final IndexSearcherInstance searcher) throws InterruptedException {
		return queue(searcher);
	}
	
	@Override
	protected Queue<IndexSearcherInstance> createPriorityQueue(int size) {
		return new LinkedList<IndexSearcherInstance>();
	}
}
