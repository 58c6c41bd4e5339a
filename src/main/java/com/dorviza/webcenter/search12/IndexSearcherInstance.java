package com.dorviza.webcenter.search12;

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

/**
 * Holds one open reader and searcher for an index, plus an optional taxonomy reader. Searches hold
 * the read side of searchLock and closing takes the write side, so a close waits for every search
 * in progress. Once valid is false, every accessor throws.
 */
public class IndexSearcherInstance {

    private Logger log = LogMgr.getLogger(IndexSearcherInstance.class);

    private final String indexId;
    private final Directory indexDir;
    private final Directory taxoDir;

    private final IndexSearcher searcher;
    private volatile DirectoryTaxonomyReader taxoreader; // optional
    private final Object taxoreadercreatelock = new Object();
    /**
     * Cleared by refresh when it hands this taxonomy reader to its successor.
     */
    private boolean ownsTaxoReader = true;

    private final ReadWriteLock searchLock;
    /**
     * Volatile so that accessors on other threads see the flag set during cleanup.
     */
    private volatile boolean valid;

    public IndexSearcherInstance(String indexId) throws IOException, InvalidIndexParamException {
        this.indexId = indexId;
        indexDir = IndexBaseMgr.getLuceneIndexDirectory(indexId);
        taxoDir = ThreadedIndexWriterV2.getTaxoDirFromIndexDir(indexDir);

        DirectoryReader reader = DirectoryReader.open(IndexBaseMgr.getLuceneIndexDirectory(indexId));
        searcher = new IndexSearcher(reader);
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "create new reader and searcher for: " + indexId);
        }

        // Opened only through requireTaxonomyIndex, so an index that is never faceted never opens
        // its taxonomy directory.
        taxoreader = null; // will be created upon first asking if needed.

        // Fair mode: a waiting cleanup is not starved by a steady stream of new searches, and new
        // searches queue behind it.
        searchLock = new ReentrantReadWriteLock(true);
        valid = true;
    }

    private IndexSearcherInstance(String indexId, Directory indexDir, Directory taxoDir, IndexSearcher searcher,
            DirectoryTaxonomyReader taxoreader) {
        this.indexId = indexId;
        this.indexDir = indexDir;
        this.taxoDir = taxoDir;
        this.searcher = searcher;
        this.taxoreader = taxoreader;
        searchLock = new ReentrantReadWriteLock(true);
        // A null id makes the instance invalid from the start, which is how INVALID is built.
        valid = indexId != null;
    }

    // make sure to call releaseSearchingLock in a finally block after calling this
    public void takeSearchingLock() {
        // Take the lock before checking valid. While a read lock is held, cleanup cannot take the
        // write lock, so valid cannot turn false while the instance is in use.
        searchLock.readLock().lock();

        if (!valid) {
            // Release before throwing so that a failed caller is left holding no lock.
            releaseSearchingLock();
            throw new IllegalStateException("Tried to get a Searching lock AFTER cleanup was called.");
        }
    }

    // call this from a finally block
    public void releaseSearchingLock() {
        searchLock.readLock().unlock();
    }

    public boolean hasDocumentsInIndex() {
        // searching lock should have been taken before call to this.

        if (!valid) {
            throw new IllegalStateException(
                    "No searching lock was taken on the IndexSearcherInstance before call to hasDocuments and another thread cleaned up the instance.");
        }

        // numDocs counts live documents only, so an index whose documents are all deleted counts
        // as empty.
        return (searcher.getIndexReader().numDocs() > 0);
    }

    public IndexSearcher getIndexSearcher() {
        // searching lock should have been taken before call to this.

        if (!valid) {
            throw new IllegalStateException(
                    "No searching lock was taken on the IndexSearcherInstance before call to getIndexSearcher and another thread cleaned up the instance.");
        }

        return searcher;
    }

    public void requireTaxonomyIndex() throws IOException {
        // searching lock should have been taken before call to this.

        if (!valid) {
            throw new IllegalStateException(
                    "No searching lock was taken on the IndexSearcherInstance before call to getTaxonomyReader and another thread cleaned up the instance.");
        }

        // The outer check skips the monitor once the reader exists. The inner check stops two
        // threads that both saw null from opening two readers.
        if (taxoreader == null) {
            // need to create it.
            synchronized (taxoreadercreatelock) {
                // double check, now having the local sync monitor
                if (taxoreader == null) {
                    taxoreader = new DirectoryTaxonomyReader(taxoDir);
                }
            }
        }
    }

    public TaxonomyReader getTaxonomyReader() {
        // searching lock should have been taken before call to this.

        if (!valid) {
            throw new IllegalStateException(
                    "No searching lock was taken on the IndexSearcherInstance before call to getTaxonomyReader and another thread cleaned up the instance.");
        }

        // Precondition: requireTaxonomyIndex must have run on this instance first.
        if (taxoreader == null) {
            throw new IllegalStateException(
                    "Call to getTaxonomyReader() but no call to requireTaxonomyIndex() was executed. ");
        }

        return taxoreader;
    }

    public FacetsConfig getFacetConfig() {
        // searching lock should have been taken before call to this.

        if (!valid) {
            throw new IllegalStateException(
                    "No searching lock was taken on the IndexSearcherInstance before call to getFacetConfig and another thread cleaned up the instance.");
        }
        return ThreadedIndexWriterV2.getFacetsConfig();
    }

    // might return null if there is no refresh needed at the moment.
    // caller has to switch out the object and get rid of the old one with the
    // help of cleanupWhenAllDoneSearching.
    // completeRefresh is not used.
    public IndexSearcherInstance refresh(boolean completeRefresh) throws IOException, InvalidIndexParamException {
        // searching lock should have been taken before call to this.

        try {
            // True when nothing has been committed since this reader was opened. The null result
            // tells the caller to keep this instance.
            if (((DirectoryReader) searcher.getIndexReader()).isCurrent()) {
                if (log.isLoggable(Level.FINER)) {
                    log.log(Level.FINER, "no new searcher needed: " + indexId);
                }
                return null;
            }
        } catch (Exception af) {
            // the current index could not be checked, just try to re-open from scratch.
            log.log(Level.SEVERE, "issue when checking current index", af);
            // Falls back to a full reopen. The new instance starts without a taxonomy reader and
            // opens it lazily when asked.
            return new IndexSearcherInstance(indexId);
        }

        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "reopen reader and create new searcher for: " + indexId);
        }
        // Reopening shares unchanged segments with the old reader, which is cheaper than opening
        // from scratch.
        DirectoryReader newReader = DirectoryReader.openIfChanged((DirectoryReader) searcher.getIndexReader());
        IndexSearcher newSearcher = new IndexSearcher(newReader);

        // an unchanged taxonomy reader is handed over to the new instance,
        // so this instance must no longer close it.
        DirectoryTaxonomyReader newTaxoReader = null;
        if (taxoreader != null) {
            // A null result means the taxonomy is unchanged, so the current reader is reused.
            newTaxoReader = TaxonomyReader.openIfChanged(taxoreader);
            if (newTaxoReader == null) {
                newTaxoReader = taxoreader;
                // The same taxonomy reader now lives in the new instance as well, so this
                // instance's cleanup leaves it open. Only the newest holder closes it.
                ownsTaxoReader = false;
            }
        }

        return new IndexSearcherInstance(indexId, indexDir, taxoDir, newSearcher, newTaxoReader);
    }

    // returns when queued for discard by a ThreadedSearchGC instance.
    public void cleanupWhenAllDoneSearching() throws InterruptedException {
        {
            ThreadedSearchGC gc = null;
            // Keeps retrying without pause until some started collector accepts the instance.
            // Returns once it is queued, without waiting for the close.
            do {
                gc = ThreadedSearchGC.getOneStarted();
                // plain in your face looping
            } while (gc.queueForDiscard(this) == false);
            // now it is scheduled

            if (log.isLoggable(Level.FINEST)) {
                log.log(Level.FINEST, "scheduled for close: " + searcher);
            }
        }
    }

    public void cleanupWhenAllDoneSearchingBlocking() {

        try {
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "try to get local lock: " + searcher);
            }
            // Blocks until every read lock taken through takeSearchingLock is released, so the
            // readers are never closed under a running search.
            searchLock.writeLock().lock();
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "got local lock: " + searcher);
            }
            // Set while the write lock is held, so any later takeSearchingLock sees false as soon
            // as it gets its lock.
            valid = false;
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "close seacher and reader: " + searcher);
            }

            try {
                try {
                    // discard index searcher / reader.
                    searcher.getIndexReader().close();
                } catch (IOException e) {
                    log.log(Level.SEVERE,
                            "Something went wrong when closing an old index reader, nothing much to do about it. "
                                    + searcher.getIndexReader(),
                            e);
                }

            } finally {
                // Runs even if closing the index reader threw, so the taxonomy reader is still
                // closed when it is owned.
                try {
                    if (taxoreader != null && ownsTaxoReader) {
                        taxoreader.close();
                    }
                } catch (IOException e) {
                    log.log(Level.SEVERE,
                            "Something went wrong when closing an old taxonomy reader, nothing much to do about it. "
                                    + taxoreader,
                            e);
                }
            }
        } finally {
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "release local lock: " + searcher);
            }
            searchLock.writeLock().unlock();
        }
    }

    /**
     * A shared placeholder with nothing open. Because valid is false, taking its searching lock
     * always throws.
     */
    public static final IndexSearcherInstance INVALID = new IndexSearcherInstance(null, null, null, null, null);

}
