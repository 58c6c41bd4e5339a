/*
 * Keeps one IndexSearcherInstance per index name and hands it out to concurrent searches. Two lock
 * levels work together: systemLock guards lookups and changes of the name map, and each instance's
 * own read lock is held by a caller for as long as it searches. newSearcher and the clear methods
 * serialize on the map's monitor, swap or remove entries under the system write lock, and then
 * retire the old instance. Every takeSearcher or takeSearchers call must be paired with
 * releaseSearcher or releaseSearchers, or the retired instance can never be closed.
 */
package com.dorviza.webcenter.search12;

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

public class IndexSearcherInstanceMgr {

	private static final Logger log = LogMgr.getLogger(IndexSearcherInstanceMgr.class);

	// singleton pattern
	public static final IndexSearcherInstanceMgr singleton = new IndexSearcherInstanceMgr();

	public static IndexSearcherInstanceMgr getInstance() {
		return singleton;
	}

	private IndexSearcherInstanceMgr() {
	}

	/**
	 * Maps an index name to its current instance; entries are changed only while both this map's
	 * monitor and the system write lock are held.
	 */
	private final HashMap<String, IndexSearcherInstance> runningSearchers = new HashMap<String, IndexSearcherInstance>();

	/**
	 * Fair lock: takeSearcher and isInitialized share the read side, while swaps and removals take
	 * the write side for just the map update.
	 */
	private final ReadWriteLock systemLock = new ReentrantReadWriteLock(true);

	/**
	 * Returns the instance with its searching read lock held. It throws
	 * UninitializedSearcherRemoteException when no entry exists, or IllegalStateException from
	 * takeSearchingLock when the instance was already cleaned up; in both cases the finally still
	 * drops the system lock.
	 */
	IndexSearcherInstance takeSearcher(String name) throws UninitializedSearcherRemoteException {

		try {

			if (log.isLoggable(Level.FINEST)) {
				log.log(Level.FINEST, "getting system lock: " + name);
			}
			systemLock.readLock().lock();
			if (log.isLoggable(Level.FINEST)) {
				log.log(Level.FINEST, "got system lock: " + name);
			}
			IndexSearcherInstance searcher = runningSearchers.get(name);
			if (searcher == null) {
				log.log(Level.WARNING, "tried to get searcher when non available: " + name);
				throw new UninitializedSearcherRemoteException();
			} else {
				// lock the inner IndexSearcherInstance.
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, "getting read lock for: " + searcher);
				}
				// Taken while the system read lock is still held, so a concurrent newSearcher
				// cannot swap out and retire this instance between the lookup and the locking.
				searcher.takeSearchingLock();
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, "got read lock for: " + searcher);
				}
			}
			return searcher;
		} finally {
			if (log.isLoggable(Level.FINEST)) {
				log.log(Level.FINEST, "release system lock: " + name);
			}
			systemLock.readLock().unlock();
		}
	}

	/**
	 * The monitor serializes this with other newSearcher and clear calls, so the map read here
	 * needs no system lock: every map write also holds this monitor.
	 */
	void newSearcher(String name) throws CorruptIndexException, IOException, InvalidIndexParamException,
			InterruptedException  {

		synchronized (runningSearchers) {
			IndexSearcherInstance existing = runningSearchers.get(name);
			if (existing != null) {
				// refresh returns null while the reader is still current; otherwise it returns a
				// replacement, which is a freshly opened instance if the currency check itself
				// failed.
				IndexSearcherInstance newSearcher = existing.refresh(false);
				if (newSearcher == null) {
					// no refresh was needed.
					return;
				}

				// replace
				systemLock.writeLock().lock();
				try {
					runningSearchers.put(name, newSearcher);
				} finally {
					systemLock.writeLock().unlock();
				}

				// clean up old one.
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, "schedule old seacher for close, for: " + name);
				}
				// Queued only after the put, so from that point on takeSearcher already hands out
				// the replacement.
				existing.cleanupWhenAllDoneSearching();

			} else {
				IndexSearcherInstance newSearcher = new IndexSearcherInstance(name);
				// new allocation so no need for old reader cleanup.

				// place in administrative structure.
				systemLock.writeLock().lock();
				try {
					runningSearchers.put(name, newSearcher);
				} finally {
					systemLock.writeLock().unlock();
				}
			}
		}
	}

	void releaseSearcher(IndexSearcherInstance searcher) {
		searcher.releaseSearchingLock();
	}

	/**
	 * Each element must currently hold its searching lock, as with the array returned by
	 * takeSearchers.
	 */
	void releaseSearchers(IndexSearcherInstance[] searchers) {
		for (IndexSearcherInstance s : searchers) {
			releaseSearcher(s);
		}
	}

	// note: will DROP indexes that are EMPTY!!!
	IndexSearcherInstance[] takeSearchers(String[] indexNames) throws Exception {

		// Example: for names a, b and c where b has no documents, the result is an array holding a
		// and c, and b's lock has already been released. The result may be empty.
		ArrayList<IndexSearcherInstance> lSearchers = new ArrayList<IndexSearcherInstance>();

		try {
			for (String name : indexNames) {
				IndexSearcherInstance searcher = takeSearcher(name);
				// the lock has to be released again if the searcher will not
				// be used.

				if (searcher.hasDocumentsInIndex()) {
					lSearchers.add(searcher);
				} else {

					if (log.isLoggable(Level.FINER)) {
						log.log(Level.FINER, "empty searcher: " + searcher);

					}

					releaseSearcher(searcher);
				}
			}
		} catch (Exception ex) {
			// release the locks taken so far.
			log.log(Level.SEVERE, "", ex);

			// Only the searchers already kept are released here; the original exception is then
			// passed on unchanged.
			for (IndexSearcherInstance searcher : lSearchers) {
				releaseSearcher(searcher);
			}
			throw ex;
		}

		IndexSearcherInstance[] lSearchersArray = new IndexSearcherInstance[lSearchers.size()];
		lSearchers.toArray(lSearchersArray);

		return lSearchersArray;
	}

	/**
	 * Only checks that an entry exists, not whether its searcher can still be locked.
	 */
	public boolean isInitialized(String name) {
		systemLock.readLock().lock();
		try {
			return (runningSearchers.get(name) != null);
		} finally {
			systemLock.readLock().unlock();
		}
	}

	// triggers cleanup of all running searchers
	void clear() {
		synchronized (runningSearchers) {
			ArrayList<IndexSearcherInstance> toDispose = new ArrayList<IndexSearcherInstance>(runningSearchers.values());

			// this will wait until all 'old' searchers are cleaned up.

			systemLock.writeLock().lock();
			try {
				runningSearchers.clear();
			} finally {
				systemLock.writeLock().unlock();
			}
			// Each call waits for that instance's write lock, so it blocks until every search
			// still holding the instance has released it. Running this after the system lock is
			// dropped lets other lookups proceed in the meantime.
			for (IndexSearcherInstance is : toDispose) {
				is.cleanupWhenAllDoneSearchingBlocking();
			}
		}
	}

	void clear(String name) {
		synchronized (runningSearchers) {

			IndexSearcherInstance searcher = null;

			systemLock.writeLock().lock();
			try {
				// remove returns null for an unknown name, and then nothing is closed.
				searcher = runningSearchers.remove(name);
			} finally {
				systemLock.writeLock().unlock();
			}

			if (searcher != null) {
				// this will wait until the 'old' searcher is cleaned up.
				searcher.cleanupWhenAllDoneSearchingBlocking();
			}
		}
	}
}
