/*
 * Keeps one searcher instance per index name in a map that is shared by every thread in the JVM,
 * and lends those instances to callers. Readers take the fair read lock only long enough to look
 * up an instance and take its searching lock. Callers must hand every instance they took back
 * through releaseSearcher or releaseSearchers. Writers first serialize on the map's monitor, so
 * the slow work of building, refreshing or disposing of an instance happens outside the write
 * lock. The write lock is held only for the map change itself.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.CorruptIndexException;

class SELuceneIndexSearcherInstanceMgr {

	
	private static final Logger log = LogMgr.getLogger(SELuceneIndexSearcherInstanceMgr.class);
	
	public static final SELuceneIndexSearcherInstanceMgr singleton  = new SELuceneIndexSearcherInstanceMgr();//one per JVM!!!;
	
	public static SELuceneIndexSearcherInstanceMgr getInstance(){
		return singleton;
	}
	
	private SELuceneIndexSearcherInstanceMgr(){
		;
	}
	
	
	private final HashMap<String, SELuceneIndexSearcherInstance> runningSearchers = new HashMap<String, SELuceneIndexSearcherInstance>();//map can only change when toplevel lock is taken ( to block and make calls falter ),
	/**
	 * Fair mode makes a waiting writer get its turn in arrival order, so a steady flow of readers
	 * cannot hold back a map swap for ever.
	 */
	private final ReadWriteLock systemLock = new ReentrantReadWriteLock(true);

	SELuceneIndexSearcherInstance takeSearcher(String name) throws UninitializedSearcherRemoteException {
		
		try{
			if(log.isLoggable(Level.FINEST)){log.log(Level.FINEST, "getting system lock: "+name);}
			// The instance's searching lock is taken while this read lock is still held, so a
			// writer cannot swap or clear the entry between the lookup and the lock. The finally
			// block still releases this lock if takeSearchingLock throws.
			systemLock.readLock().lock();	
			if(log.isLoggable(Level.FINEST)){log.log(Level.FINEST, "got system lock: "+name);}
			SELuceneIndexSearcherInstance searcher = runningSearchers.get(name);
			if(searcher==null){
				log.log(Level.WARNING, "tried to get searcher when non available: "+name );
				throw new UninitializedSearcherRemoteException();
			}
			if(log.isLoggable(Level.FINE)){log.log(Level.FINE, "getting read lock for: "+searcher);}
			searcher.takeSearchingLock();
			if(log.isLoggable(Level.FINE)){log.log(Level.FINE, "got read lock for: "+searcher);}
			return searcher;
		}finally{
			if(log.isLoggable(Level.FINEST)){log.log(Level.FINEST, "release system lock: "+name);}
			systemLock.readLock().unlock();	
		}
	}
	
	
	
	/**
	 * Refreshes the named instance if one exists, or else builds the first one.
	 */
	void newSearcher(String name) throws CorruptIndexException, IOException, InvalidIndexParamException, InterruptedException {
		synchronized(runningSearchers){
			//the hard work is done without the system lock; the write lock is only taken to swap the map entry
			SELuceneIndexSearcherInstance existing = runningSearchers.get(name);
			if(existing != null){
				// A null result means no new instance was produced, so the existing one stays in
				// the map unchanged.
				SELuceneIndexSearcherInstance newSearcher = existing.refresh(false);
				if(newSearcher == null){
					//we couldnt refresh.
					return;
				}
				systemLock.writeLock().lock();

				try{
					runningSearchers.put(name, newSearcher);
				}finally{
					systemLock.writeLock().unlock();

				}
				if(log.isLoggable(Level.FINE)){log.log(Level.FINE, "schedule old seacher for close, for: "+name);}
				// The old instance leaves the map before its cleanup is requested, so no new
				// caller can take it after this point.
				existing.cleanupWhenAllDoneSearching();
				//remove in a 'lazy' way, in a async way.
			}else{
				SELuceneIndexSearcherInstance newSearcher = new SELuceneIndexSearcherInstance(name);
				systemLock.writeLock().lock();

				try{
					runningSearchers.put(name, newSearcher);
				}finally{
					systemLock.writeLock().unlock();

				}
			}
		}
	}

	
	void releaseSearcher(SELuceneIndexSearcherInstance searcher) {
		searcher.releaseSearchingLock();
		
	}

	void releaseSearchers(SELuceneIndexSearcherInstance[] searchers) {
		for(SELuceneIndexSearcherInstance s : searchers){
			releaseSearcher(s);
		}
	}

	/**
	 * The returned array can be shorter than indexNames, or even empty. For example, given {a, b}
	 * where b has no documents, only a's instance is returned, and b's lock is already released.
	 */
	SELuceneIndexSearcherInstance[] takeSearchers(String[] indexNames) throws Exception {
		ArrayList<SELuceneIndexSearcherInstance> lSearchers  = new ArrayList<SELuceneIndexSearcherInstance>();
		try{
			for(String name : indexNames){
				SELuceneIndexSearcherInstance searcher = takeSearcher(name);
				if(searcher.hasDocumentsInIndex()){
					lSearchers.add(searcher);
				}else{
					if(log.isLoggable(Level.FINER)){ log.log(Level.FINER,"empty searcher: "+searcher); }
					//release empty searchers
					releaseSearcher(searcher);
				}
			}
		}catch(Exception ex){
			for(SELuceneIndexSearcherInstance searcher : lSearchers){
				releaseSearcher(searcher);
			}
			throw ex;
		}
		SELuceneIndexSearcherInstance[] lSearchersArray = new SELuceneIndexSearcherInstance[lSearchers.size()];
		lSearchers.toArray(lSearchersArray);
		return lSearchersArray;
	}

	public boolean isInitialized(String name) {
		// The read lock is needed here because HashMap is not safe to read during a concurrent put
		// or clear.
		systemLock.readLock().lock();
		try{
			return runningSearchers.get(name) != null;
		}finally{
			systemLock.readLock().unlock();
		}
	}

	void clear() {
		synchronized(runningSearchers){
			// The values are copied before the map is cleared, because clearing would otherwise
			// lose the references that are needed for disposal.
			ArrayList<SELuceneIndexSearcherInstance> toDispose  = new ArrayList<SELuceneIndexSearcherInstance>(runningSearchers.values());
			systemLock.writeLock().lock();
			try{
				runningSearchers.clear();
			}finally{
				systemLock.writeLock().unlock();			
			}
			// This blocking cleanup runs outside the write lock, so readers only get a
			// missing-name exception. It does run inside the monitor, so any newSearcher call
			// waits until every old instance is disposed of.
			for(SELuceneIndexSearcherInstance is : toDispose){
                is.cleanupWhenAllDoneSearchingBlocking();
            }
		}
	}

	void clear(String name) {
		synchronized(runningSearchers){
			SELuceneIndexSearcherInstance searcher = null;
			systemLock.writeLock().lock();
			try{
				searcher = runningSearchers.remove(name);
			}finally{
				systemLock.writeLock().unlock();			
			}
			if(searcher!= null){
				searcher.cleanupWhenAllDoneSearchingBlocking();
			}
		}
	}
}
