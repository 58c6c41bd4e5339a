/*
 * Holds one point-in-time IndexSearcher on an index, plus a taxonomy reader that is opened only
 * when needed, behind a fair read-write lock. Search code wraps its use in
 * takeSearchingLock/releaseSearchingLock. Cleanup takes the write lock, marks the instance invalid
 * and closes its readers, so it waits for searches already in progress. refresh either returns
 * null when nothing changed or builds a successor instance on the same directories; the old
 * instance is then passed to a GC thread through cleanupWhenAllDoneSearching.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.taxonomy.TaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

class SELuceneIndexSearcherInstance
{
	private Logger log = LogMgr.getLogger(SELuceneIndexSearcherInstance.class);

	private final String indexId;
	private final Directory indexDir;
	private final Directory taxoDir;
	private final IndexSearcher searcher;
	/**
	 * Volatile so that the double-checked creation in requireTaxonomyIndex publishes the reader
	 * safely; taxoreadercreatelock guards that creation.
	 */
	private volatile DirectoryTaxonomyReader taxoreader;
	private final Object taxoreadercreatelock = new Object();
	
	/**
	 * Set to false when refresh hands this reader unchanged to a successor, so cleanup leaves it
	 * open for that successor.
	 */
	private boolean ownsTaxoReader = true;
	private final ReadWriteLock searchLock;
	/**
	 * Cleared only while the write lock is held; the read-side methods check it.
	 */
	private volatile boolean valid;
	
	public SELuceneIndexSearcherInstance(String indexId) throws IOException, InvalidIndexParamException
	{
		this.indexId = indexId;
		this.indexDir = SELuceneUtils.getLuceneIndexDirectory(this.indexId);
		this.taxoDir = SELuceneIndexThreadedWriter.getTaxoDirFromIndexDir(this.indexDir);
	    DirectoryReader reader = DirectoryReader.open(SELuceneUtils.getLuceneIndexDirectory(this.indexId));
		this.searcher = new IndexSearcher(reader);
		// The query cache is disabled on every searcher this class builds, including those from
		// refresh.
		this.searcher.setQueryCache(null);
	    if (log.isLoggable(Level.FINE))
		{
			log.log(Level.FINE, "create new reader and searcher for: " + indexId);
		}
	    // the taxonomy reader is opened lazily in requireTaxonomyIndex()
	    this.taxoreader = null;
	    // The lock is fair, so while a cleanup waits for the write lock, new readers queue behind
	    // it instead of starving it.
	    this.searchLock = new ReentrantReadWriteLock(true);
	    this.valid = true;
	}
	
	
	/**
	 * Used by refresh and INVALID; the instance is valid only when indexId is non-null.
	 */
	private SELuceneIndexSearcherInstance(String indexId, Directory indexDir, Directory taxoDir, IndexSearcher searcher, DirectoryTaxonomyReader taxoreader)
	{
		this.indexId = indexId;
		this.indexDir = indexDir;
		this.taxoDir = taxoDir;
		this.searcher = searcher;
		this.taxoreader = taxoreader;
		this.searchLock = new ReentrantReadWriteLock(true);
		this.valid = (indexId != null); // if you want an invalid instance pass in null
	}
	
	/**
	 * Validity is checked after the read lock is acquired. If cleanup already ran, the lock is
	 * released before throwing, so a caller never holds a lock on a closed instance.
	 */
	public void takeSearchingLock()
	{
		this.searchLock.readLock().lock();
		if (!this.valid)
		{
			this.releaseSearchingLock();
			throw new IllegalStateException("Tried to get a Searching lock AFTER cleanup was called.");
		}
	}
	
	public void releaseSearchingLock()
	{
		this.searchLock.readLock().unlock();
	}
	
	/**
	 * Like the other getters, this checks only validity, not lock ownership; it catches use after
	 * cleanup, not a missing lock.
	 */
	public boolean hasDocumentsInIndex()
	{
		if (!this.valid)
		{
			throw new IllegalStateException("No searching lock was taken on the IndexSearcherInstance before call to hasDocuments and another thread cleaned up the instance.");
		}
		return this.searcher.getIndexReader().numDocs() > 0;
	}
	
	public IndexSearcher getIndexSearcher()
	{
		if (!this.valid)
		{
			throw new IllegalStateException("No searching lock was taken on the IndexSearcherInstance before call to getIndexSearcher and another thread cleaned up the instance.");
		}
		return this.searcher;
	}
	
	/**
	 * Must be called before getTaxonomyReader; the second null check inside the lock stops two
	 * threads from each opening a reader.
	 */
	public void requireTaxonomyIndex() throws IOException {
		if (!this.valid)
		{
			throw new IllegalStateException("No searching lock was taken on the IndexSearcherInstance before call to getTaxonomyReader and another thread cleaned up the instance.");
		}
		if (this.taxoreader == null) { //need store
			synchronized (this.taxoreadercreatelock) {
				if (this.taxoreader == null) {
					this.taxoreader = new DirectoryTaxonomyReader(taxoDir);
				}
			}
		}
	}
	
	public TaxonomyReader getTaxonomyReader() {
		if (!this.valid)
		{
			throw new IllegalStateException("No searching lock was taken on the IndexSearcherInstance before call to getTaxonomyReader and another thread cleaned up the instance.");
		}
		if (this.taxoreader == null) {
			throw new IllegalStateException("Call to getTaxonomyReader() but no call to requireTaxonomyIndex() was executed. ");
		}
		return this.taxoreader;
	}
	
	
	public FacetsConfig getFacetConfig() {
		if (!this.valid)
		{
			throw new IllegalStateException("No searching lock was taken on the IndexSearcherInstance before call to getFacetConfig and another thread cleaned up the instance.");
		}
		return SELuceneIndexThreadedWriter.getFacetsConfig();
	}
	
	/**
	 * Returns null when the reader is still current. If checking currency fails, a completely new
	 * instance is built from the directory. Otherwise the index reader is reopened, the taxonomy
	 * reader is reopened only if it exists, and the caller is expected to swap in the result and
	 * clean up this instance.
	 */
	public SELuceneIndexSearcherInstance refresh(boolean completeRefresh) throws IOException, InvalidIndexParamException 
	{
		try
		{
			if (((DirectoryReader)this.searcher.getIndexReader()).isCurrent())
			{
				//no need to refresh, probably because nothing changed.
				if (log.isLoggable(Level.FINER))
				{
					log.log(Level.FINER, "no new searcher needed: " + this.indexId);
				}
				return null;
			}
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, "issue when checking current index", e);
		    return new SELuceneIndexSearcherInstance(this.indexId);		
		}
	    
	    if (log.isLoggable(Level.FINE))
		{
			log.log(Level.FINE, "reopen reader and create new searcher for: " + this.indexId);
		}
		DirectoryReader newReader = DirectoryReader.openIfChanged((DirectoryReader)this.searcher.getIndexReader());
		IndexSearcher newSearcher = new IndexSearcher(newReader);
		newSearcher.setQueryCache(null);
		DirectoryTaxonomyReader newTaxoReader = null;
		if (this.taxoreader != null) {
			newTaxoReader = TaxonomyReader.openIfChanged(this.taxoreader);
			// A null result means the taxonomy is unchanged, so the successor shares this reader.
			if (newTaxoReader == null) {
				newTaxoReader = this.taxoreader;
				this.ownsTaxoReader = false; // the new instance shares it, so don't close it on cleanup
			}
		}
		return new SELuceneIndexSearcherInstance(this.indexId, indexDir, taxoDir, newSearcher, newTaxoReader);
	}
	
	/**
	 * Keeps asking for a started GC thread until one accepts this instance for discard.
	 */
	public void cleanupWhenAllDoneSearching() throws InterruptedException
	{
		SELuceneIndexSearcherInstanceThreadedGC gc = null;
		do
		{
			gc = SELuceneIndexSearcherInstanceThreadedGC.getOneStarted();
		} 
		while (!gc.queueForDiscard(this));
		if (log.isLoggable(Level.FINEST))
		{
			log.log(Level.FINEST, "scheduled for close: " + this.searcher);
		}
	}
	
	/**
	 * The write lock waits for every reader to release. valid is cleared before closing, so later
	 * takeSearchingLock calls fail. The taxonomy reader is closed in a finally block, so it is
	 * closed even if closing the index reader throws.
	 */
	public void cleanupWhenAllDoneSearchingBlocking()
	{
		try
		{
			if (log.isLoggable(Level.FINE))
			{
				log.log(Level.FINE, "try to get local lock: " + this.searcher);
			}
			this.searchLock.writeLock().lock();
			if (log.isLoggable(Level.FINE))
			{
				log.log(Level.FINE, "got local lock: " + this.searcher);
			}
			
			this.valid = false;
			
			if (log.isLoggable(Level.FINE))
			{
				log.log(Level.FINE, "close seacher and reader: " + this.searcher);
			}
			try
			{
				this.searcher.getIndexReader().close();
			}
			catch (IOException e)
			{
				log.log(Level.SEVERE, "Something went wrong when closing an old index reader, nothing much to do about it. " + this.searcher.getIndexReader(), e);
			}
			finally
			{
				try {
					if (this.taxoreader != null && this.ownsTaxoReader) {
						this.taxoreader.close();
					}
				}  catch (IOException e) {
					log.log(Level.SEVERE, "Something went wrong when closing an old taxonomy reader, nothing much to do about it. " + this.taxoreader, e);
				}
			}
		}
		finally
		{
			if (log.isLoggable(Level.FINE))
			{
				log.log(Level.FINE, "release local lock: " + this.searcher);
			}
			this.searchLock.writeLock().unlock();
		}
	}

	/**
	 * Shared sentinel whose null indexId makes it invalid; taking a searching lock on it always
	 * throws IllegalStateException.
	 */
	public static final SELuceneIndexSearcherInstance INVALID = new SELuceneIndexSearcherInstance(null, null, null, null, null);
	
}
