/*
 * Runs a background executor that takes discarded searcher instances and calls their blocking
 * cleanup on a worker thread, so the thread that discards them never waits. The constant INVALID
 * is the deblocking item, and doAction skips it rather than cleaning it up.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.async.AsyncExecutor;
import com.dorviza.webcenter.async.AsyncHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class SELuceneIndexSearcherInstanceThreadedGC  extends AsyncExecutor<SELuceneIndexSearcherInstance> implements AsyncHelper.ProvidesDeamonInfo{
	private static final Object KEY = new Object();
	public SELuceneIndexSearcherInstanceThreadedGC(){
		super(5);
	}
	
	
	protected static SELuceneIndexSearcherInstanceThreadedGC getOneStarted(){
		// Builds a new instance only when the generator is called, keyed by this class and the
		// private KEY object.
		return AsyncExecutor.getOneStarted(SELuceneIndexSearcherInstanceThreadedGC.class,KEY,false, new Generator<SELuceneIndexSearcherInstanceThreadedGC>() {

			@Override
			public SELuceneIndexSearcherInstanceThreadedGC generate() {
				return new SELuceneIndexSearcherInstanceThreadedGC();
			}
			
			
			@Override
			public String toString(){
				return SELuceneIndexSearcherInstanceThreadedGC.class.toString()+".generator";
			}
			
		});
	}
	@Override
	protected SELuceneIndexSearcherInstance deblockingAction() {
		return SELuceneIndexSearcherInstance.INVALID;
	}
	
	@Override
	public boolean isDeamon(){
		return true;
	}
	
	@Override
	protected void doAction(SELuceneIndexSearcherInstance  searcher) throws Exception {
        if(searcher != SELuceneIndexSearcherInstance.INVALID){
        	searcher.cleanupWhenAllDoneSearchingBlocking();
        }
	}
	
	boolean queueForDiscard(SELuceneIndexSearcherInstance o) throws InterruptedException{
		 return queue(o);
	}
	
	
    @Override
    protected BlockingQueue<SELuceneIndexSearcherInstance>  createStandardQueue(int size) {
        // The queue is fair and bounded by size, so producers blocked in queueForDiscard are let
        // in FIFO.
        return new ArrayBlockingQueue<SELuceneIndexSearcherInstance>(size,true);
    }

    @Override
    protected Queue<SELuceneIndexSearcherInstance>  createPriorityQueue(int size) {
        // This LinkedList ignores size and is unbounded.
        return new LinkedList<SELuceneIndexSearcherInstance>();
    }
    
    @Override
    public HashMap<String, Long> getIndividualQueueSizes() {
        // Reports a single entry under a fixed name, holding the count of waiting tasks.
        HashMap<String, Long> readableNameToQueueSizes = new HashMap<String, Long>(1);
        String readableThreadName = "SELuceneIndexSearcherInstanceThreadedGC";
        readableNameToQueueSizes.put(readableThreadName, waitingTasks());
        return readableNameToQueueSizes;
    }
}
