/*
 * Serializes all changes to one Lucene index and its companion facet taxonomy through a single
 * queued worker per index directory. The public methods addDocument, updateDocument,
 * deleteDocuments, clear, optimize and kick wrap each request in an IndexAction and queue it only
 * when acceptNew allows it. doAction records each action in pendingList and applies it through
 * doPriorityAction. signalEmpty commits the taxonomy and then the index, clears pendingList and
 * refreshes the crawl manager's searcher. recover rolls back and closes both writers, removes the
 * write lock, repairs the index with CheckIndex, queues the uncommitted actions again with
 * priority and reopens the writers.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.AsyncExecutor;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.taxonomy.TaxonomyWriter;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.CheckIndex;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;

class ThreadedIndexWriterV2 extends AsyncExecutor<ThreadedIndexWriterV2.IndexAction> {

	/**
	 * Kinds of queued work. UPDATE is a delete by term followed by an add, and DUMMY changes
	 * nothing in the index but still passes through the worker.
	 */
	private enum ActionType {
		ADD, DELETE, OPTIMIZE, CLEAR, UPDATE, DUMMY
	};

	/**
	 * Immutable queued request. The constructor rejects combinations the worker could not run, so
	 * doPriorityAction can use toAdd and toDelete without null checks for the types that need
	 * them.
	 */
	static class IndexAction {
		private static final String SOURCE = IndexAction.class.getName();
		
		private final ActionType type;
		private final Document toAdd;
		private final Term toDelete;
		private final boolean forcedOptimize;

		/**
		 * Builds the DUMMY action that kick queues.
		 */
		public IndexAction() {
			this(ActionType.DUMMY, null, null, false);
		}
		
		/**
		 * Builds an OPTIMIZE action. A true forcedOptimize bypasses the four-minute throttle in
		 * doPriorityAction.
		 */
		public IndexAction(boolean forcedOptimize) {
			this(ActionType.OPTIMIZE, null, null, forcedOptimize);
		}

		public IndexAction(ActionType type, Document toAdd, Term toDelete) {
			this(type, toAdd, toDelete, false);
		}
		
		public IndexAction(ActionType type, Document toAdd, Term toDelete, boolean forcedOptimize) {
			super();
			this.type = type;
			this.toAdd = toAdd;
			this.toDelete = toDelete;
			this.forcedOptimize = forcedOptimize;

			// Validation runs after the fields are set. ADD and UPDATE need a document, DELETE and
			// UPDATE need a term, so UPDATE needs both, while OPTIMIZE, CLEAR and DUMMY accept
			// nulls.
			if(this.type == null) {
				final String message = "type can not be null";
				log.logp(Level.SEVERE, SOURCE, SOURCE, "type can not be null, will throw exception");
				throw new IllegalArgumentException(message);
			}
			
			if((this.type == ActionType.ADD || this.type == ActionType.UPDATE) && this.toAdd == null) {
				final String message = "can not add empty document";
				log.logp(Level.SEVERE, SOURCE, SOURCE, "can not add empty document, will throw exception");
				throw new IllegalArgumentException(message);
			}
			if((this.type == ActionType.DELETE || this.type == ActionType.UPDATE)
					&& this.toDelete == null) {
				final String message = "can not delete empty term";
				log.logp(Level.SEVERE, SOURCE, SOURCE, "can not delete empty term, will throw exception");
				throw new IllegalArgumentException(message);
			}
		}
		
		@Override
		public String toString() {
			return "IndexAction [type=" + type + "]";
		}
	}

	private static final Logger log = LogMgr.getLogger(ThreadedIndexWriterV2.class);

	/**
	 * Fixed capacity of the fair standard queue built in createStandardQueue.
	 */
	public static final int MODIFICATION_QUEUE_SIZE = 1000;
	
    /**
     * Appended to the index path to name the taxonomy folder, so /data/idx becomes /data/idx_taxo.
     */
    public static final String TAXOSUFFIX = "_taxo";
	
	/**
	 * Tracks live writers. Each instance built by the generator reports for duty here and reports
	 * off duty in safeEnd, and registerQueenMom hangs this tracker under a parent one.
	 */
	private static final QueenBee myQueen = new QueenBee();

	static void registerQueenMom(QueenBee mom) {
		mom.reportForDuty(myQueen);
	}
	
	/** use this to access the right instance of the writer */
	protected static ThreadedIndexWriterV2 getOneStarted(final IndexCrawlBaseMgr crawlMgr, final Directory indexDir,
			final Analyzer analyser, final boolean createFlag, final int mergeFactor, final int ramBufferSize,
			final int maxFieldLength)
			throws CorruptIndexException, LockObtainFailedException, IOException {
		// The key selects the shared instance. For an FSDirectory it is the canonical path, so two
		// directory objects that reach the same folder through different relative paths or links
		// give the same key. Other directories fall back to toString.
		final String key;
		if (indexDir instanceof FSDirectory) {
			final Path path = ((FSDirectory) indexDir).getDirectory();
			final File file = path.toFile();
			key = file.getCanonicalPath();
		} else {
			key = indexDir.toString();
		}
		try {
			return getOneStarted(ThreadedIndexWriterV2.class, key, createFlag,
					new AsyncExecutor.Generator<ThreadedIndexWriterV2>() {

						@Override
						public ThreadedIndexWriterV2 generate() {
							try {
								// generate cannot throw the constructor's checked IOException, so
								// it is wrapped here and unwrapped by the catch below.
								final ThreadedIndexWriterV2 out = new ThreadedIndexWriterV2(crawlMgr, indexDir, analyser, createFlag, mergeFactor,
										ramBufferSize);
								ThreadedIndexWriterV2.myQueen.reportForDuty(out);
								return out;
							} catch (IOException e) {
								throw new RuntimeException("failed to construct", e);
							}
						}

						@Override
						public String toString() {
							return indexDir.toString();
						}
					});
		} catch (RuntimeException e) {
			// Restores the checked IOException that the generator wrapped. Any other
			// RuntimeException is rethrown unchanged.
			final Throwable cause = e.getCause();
			if (cause != null && cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw e;
		}
	}

    /**
     * Actions applied since the last commit. doAction appends to it, signalEmpty clears it after
     * committing, and recover queues its contents again after a repair.
     */
    private final List<IndexAction> pendingList = new ArrayList<>();
	
	private final Directory indexDir;
	private final Analyzer analyser;
	/**
	 * Not final, because createIndex resets it to false after a successful open so that a later
	 * reopen appends instead of wiping the index.
	 */
	private boolean createFlag;
	private final int mergeFactor;
	private final int ramBufferSize;
	private IndexWriter indexWriter;
    private final Directory taxoDir;
    private TaxonomyWriter taxoWriter;
    /**
     * Shared by all writers and initialised through getFacetsConfig, so it holds a
     * WCRFacetsConfig.
     */
    private static FacetsConfig facetsConfig  = getFacetsConfig();
	private final Object repairGuard = new Object();
	/**
	 * Time in milliseconds of the last completed forceMerge. It starts at construction, so a
	 * non-forced optimize is skipped for the first four minutes.
	 */
	private volatile long lastOptimised = System.currentTimeMillis();
	/**
	 * Set when recover queues pending actions again. A second failure before the next commit makes
	 * recover return false instead of repeating the repair.
	 */
	private boolean recoveryMode = false;

    private final IndexCrawlBaseMgr crawlMgr;
	
	private ThreadedIndexWriterV2(final IndexCrawlBaseMgr crawlMgr,
			final Directory indexDir,
			final Analyzer analyser,
			final boolean createFlag,
			final int mergeFactor,
			final int ramBufferSize) throws CorruptIndexException, LockObtainFailedException, IOException {
		super(MODIFICATION_QUEUE_SIZE, Integer.MAX_VALUE);
		this.indexDir = indexDir;
		this.analyser = analyser;
		this.createFlag = createFlag;
		this.mergeFactor = mergeFactor;
		this.ramBufferSize = ramBufferSize;
        this.crawlMgr = crawlMgr;
        // The taxonomy folder is derived from the index folder. A null result means
        // FSDirectory.open failed and has already been logged.
        this.taxoDir = getTaxoDirFromIndexDir(indexDir);
        if (this.taxoDir == null) {
            throw new IOException("Initialization of taxoDir failed for " + indexDir);
        }
		// A failure while opening the writers triggers repair at once. indexWriter is still null
		// here, so recover skips rollback and close and goes straight to lock removal and
		// CheckIndex.
		try {
			createIndex();
		} catch (IOException e) {
			recover(e);
		}
	}

    /**
     * Returns null instead of throwing when the folder cannot be opened, so callers must check the
     * result.
     */
    public static Directory getTaxoDirFromIndexDir(final Directory indexDir) {
        FSDirectory directory = null;
        try {
            String indexDirStr = null;
            if (indexDir instanceof FSDirectory){
                 Path p = ((FSDirectory)indexDir).getDirectory();
                indexDirStr = p.toString();
            } else{
                indexDirStr = indexDir.toString();
            }
        final Path taxoDirPath = Paths.get(indexDirStr + ThreadedIndexWriterV2.TAXOSUFFIX);

        directory = FSDirectory.open(taxoDirPath);
        } catch (IOException ioEx){
             log.logp(Level.SEVERE, null, "getTaxoDirFromIndexDir", "Initialization of taxoDir failed", ioEx);
        }
        return directory;
    }

    /**
     * Creates a WCRFacetsConfig on first use and returns that same object afterwards.
     */
    public static FacetsConfig getFacetsConfig () {
        if (facetsConfig == null)  {
            facetsConfig = new WCRFacetsConfig();
        }
        return facetsConfig;
    }
	/**
	 * Opens the index writer and then the taxonomy writer with the same open mode. CREATE wipes
	 * existing content, and CREATE_OR_APPEND keeps it.
	 */
	private void createIndex() throws CorruptIndexException, LockObtainFailedException, IOException {
		log.logp(Level.FINER, null, "<init>",
				"Creating Index Writer with BufferSize of " + ramBufferSize + "mb and a merge factor of " + mergeFactor);
		
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(analyser);
		indexWriterConfig.setRAMBufferSizeMB(ramBufferSize);
		
		if(createFlag) {
			indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		} else {
			indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		}
		indexWriter = new IndexWriter(indexDir, indexWriterConfig);

        taxoWriter = new DirectoryTaxonomyWriter(taxoDir, createFlag ? IndexWriterConfig.OpenMode.CREATE : IndexWriterConfig.OpenMode.CREATE_OR_APPEND);

		// we create the index only once
		createFlag = false;
	}


	/**
	 * Returns false without queuing when acceptNew refuses, otherwise returns what queue reports.
	 */
	public boolean addDocument(final Document doc) throws InterruptedException {
		if (acceptNew()) {
			log.logp(Level.FINEST, null, "addDocument", "submit add on " + indexDir);
			return queue(new IndexAction(ActionType.ADD, doc, null));
		}
		return false;
	}

	public boolean optimize() throws InterruptedException {
		return optimize(false);
	}

	/**
	 * Every optimize request goes through the worker, and the forced flag decides there whether
	 * the time throttle applies.
	 */
	private boolean optimize(boolean forced) throws InterruptedException {
		if (acceptNew()) {
			log.logp(Level.FINEST, null, "optimize", "submit optimize (forced: " + forced + ") on " + indexDir);
			return queue(new IndexAction(forced));
		}
		return false;
	}

	public boolean deleteDocuments(final Term term) throws InterruptedException {
		if (acceptNew()) {
			log.logp(Level.FINEST, null, "deleteDocuments", "submit delete on " + indexDir);
			return queue(new IndexAction(ActionType.DELETE, null, term));
		}
		return false;
	}

	@Override
	protected void signalEmpty() throws CorruptIndexException, IOException, InvalidIndexParamException,
			InterruptedException {

        // Commits the taxonomy before the index so that the facet ordinals used by committed
        // documents are already stored. After both commits the pending list and recovery flag are
        // reset, and a failed searcher refresh is only logged.
        taxoWriter.commit();
		indexWriter.commit();
		recoveryMode = false;
		pendingList.clear();
		log.log(Level.FINEST, "due to empty queue commit done on " + indexDir);
		try {
            crawlMgr.updateSearcher();
		} catch (Exception e) {
			log.log(Level.SEVERE, "issue when updating searcher", e);
		}
	}

	@Override
	protected void doPriorityAction(IndexAction action) throws Exception {
		// UPDATE falls through into DELETE and then into ADD, so it deletes by term and then adds,
		// while DELETE breaks before ADD. A CorruptIndexException is rethrown, and other IO or
		// runtime failures are logged and the action is skipped.
		switch (action.type) {
		case UPDATE:
			log.logp(Level.FINE, null, "run:INDEX_UPDATE", "index " + indexDir + " update doc: " + action.toDelete);
		case DELETE: {
			log.logp(Level.FINE, null, "run:INDEX_DELETE", "index " + indexDir + " deldoc doc: " + action.toDelete);
			try {
				indexWriter.deleteDocuments(action.toDelete);
			} catch (CorruptIndexException ex) {
				throw ex;
			} catch (IOException ex) {
				log.log(Level.SEVERE,
						"Failed to remove item with id " + action.toDelete.text() + " from index " + indexDir + " because of an IO exception. Will ignore and continue.", ex);
			} catch (RuntimeException ex) {
				log.log(Level.SEVERE,
						"Failed to remove item with id " + action.toDelete.text() + " from index " + indexDir + " because of an unexpected error. Will ignore and continue.", ex);
			}
			// Only UPDATE continues into the ADD case.
			if (action.type != ActionType.UPDATE) {
				break;
			}
		}
		case ADD: {
			log.logp(Level.FINE, null, "run:INDEX_ADD",
					"index " + indexDir + " add id: " + action.toAdd.getField("db_indexDocName"));
			try {
				// facetsConfig.build turns the facet fields into indexable form, adding any new
				// categories to the taxonomy writer, before the document is added.
				indexWriter.addDocument(facetsConfig.build(taxoWriter, action.toAdd));
			} catch (CorruptIndexException ex) {
				throw ex;
			} catch (IOException ex) {
				// db_indexDocName is read only for the log message, and a missing field shows as
				// ???.
				IndexableField idField = action.toAdd.getField("db_indexDocName");
				String id = idField != null ? "" + idField.stringValue() : "???";
				log.log(Level.SEVERE, "Failed to add item with id " + id + " to index " + indexDir + " because of an IO exception. Will ignore and continue.", ex);
			} catch (RuntimeException ex) {
				IndexableField idField = action.toAdd.getField("db_indexDocName");
				String id = idField != null ? idField.stringValue() : "???";
				log.log(Level.SEVERE,
						"Failed to add item with id " + id + " to index " + indexDir + " because of an unexpected error. Will ignore and continue.", ex);
			}
		}
			break;
		case OPTIMIZE:{
			// Runs when forced, or when more than 4*60*1000 = 240000 ms have passed since the last
			// merge. A request 120000 ms after the last merge is skipped, and one at 300000 ms
			// merges.
			if(action.forcedOptimize || System.currentTimeMillis()
					- lastOptimised > 4 * 60 * 1000) {
				log.logp(Level.INFO, null, "run:INDEX_OPTIMIZE", "index " + indexDir + " optimize");
				long timeBeforeOptimize = System.currentTimeMillis();
				// Merges the index down to one segment.
				indexWriter.forceMerge(1);
				long timeAfterOptimize = System.currentTimeMillis();
				activity();
				// Taken after the merge finishes, so the throttle window starts when the merge
				// completes.
				lastOptimised = System.currentTimeMillis();
				log.log(Level.INFO, "Index optimization took " + (timeAfterOptimize - timeBeforeOptimize) + "ms.");
			} else {
				log.logp(Level.FINE, null, "run:INDEX_OPTIMIZE", "skipped index " + indexDir);
			}
			break;
		}
		case CLEAR:
			log.logp(Level.INFO, null, "run:CLEAR", "index " + indexDir);
			// Removes all documents from the index only. The taxonomy is left as it is.
			indexWriter.deleteAll();
			break;
		case DUMMY:
			log.logp(Level.INFO, null, "run:DUMMY", "index " + indexDir);
			// do nothing, we just need an activity
			break;
		}
	}

	
	@Override
	protected void doAction(IndexAction action) throws Exception {
		// Recorded before it is applied, so an action that throws is still queued again by
		// recover.
		pendingList.add(action);
		doPriorityAction(action);
	}
	
	
	@Override
	protected boolean recover(Exception e) throws IOException, CorruptIndexException, LockObtainFailedException {
		// Repair runs in this order: roll back and close both writers, delete write.lock, let
		// CheckIndex drop broken segments, then reopen. Rollback and close failures are only
		// logged, so the repair continues.
		synchronized (repairGuard) {
			log.log(Level.SEVERE, "index corrupted, will attempt repair", e);
			if (indexWriter != null) {
				try {
                    log.log(Level.INFO, "apply rollback");
                    taxoWriter.rollback();
					indexWriter.rollback();
				} catch (IOException ex) {
					log.log(Level.WARNING, "rollback on the index for repair also threw something", ex);
				}
				try {
                    taxoWriter.close();
					indexWriter.close();
				} catch (IOException ex) {
					log.log(Level.WARNING, "closing the index for repair also threw something", ex);
				}
			}
			try {
				if (indexDir instanceof FSDirectory) {
					// Removes a leftover lock file so that the writer reopened below can take the
					// lock.
					final Path lockFile = ((FSDirectory) indexDir).getDirectory().resolve("write.lock");
					if (Files.exists(lockFile)) {
						Files.delete(lockFile);
					}
				}
			} catch (IOException ex) {
				log.log(Level.WARNING, "clearing the lock threw IOException", ex);
			}
			CheckIndex check = null;
			try {
				check = new CheckIndex(indexDir);
				CheckIndex.Status checkStatus = check.checkIndex();
				// exorciseIndex removes unreadable segments along with the documents in them.
				check.exorciseIndex(checkStatus);
			} catch (IOException ex) {
				log.log(Level.WARNING, "CheckIndex threw IOException", ex);
			} finally {
				if(check != null) {
					check.close();
				}
			}
			log.log(Level.INFO, "index repaired");
			// If recovery was already under way and failed again before a commit, this reports
			// failure instead of queuing the same actions once more.
			if (recoveryMode) {
				log.log(Level.INFO, "in recovery mode already, won't continue");
				return false;
			}
			// Only non-empty pending work turns on recovery mode. With three uncommitted adds it
			// becomes true, and those three are queued again with priority.
			recoveryMode = !pendingList.isEmpty();
			log.log(Level.INFO, "reinit writer");
			log.log(Level.INFO, "adding " + pendingList.size() + " instructions for recovery");
			log.log(Level.FINEST, ("that is " + pendingList));
			clearPiorityQueue();
			queueWithPriority(pendingList);
			activity();
			// Reopens the writers. createFlag is still true only if the first createIndex never
			// completed, and in that case the index is created anew.
			createIndex();
			activity();
			return true;
		}
	}

	@Override
	protected IndexAction deblockingAction() {
		// A forced optimize serves as the deblocking action, so the throttle never skips it.
		return new IndexAction(true);
	}

	@Override
	protected void safeEnd() throws CorruptIndexException, IOException, InvalidIndexParamException, InterruptedException {
		// Unregisters the writer, then closes the taxonomy writer before the index writer. The
		// searcher is refreshed even if closing fails.
		myQueen.reportOffDuty(this);
		log.logp(Level.FINEST, null, "safeEnd", "close indexwriter " + indexDir);
		try {
            taxoWriter.close();
			indexWriter.close();
		} finally {
            crawlMgr.updateSearcher();
		}
	}

	public boolean clear() throws InterruptedException {
		if (acceptNew()) {
			log.logp(Level.FINEST, null, "clear", "submit clear on " + indexDir);
			return queue(new IndexAction(ActionType.CLEAR, null, null));
		}
		return false;
	}

	/**
	 * Queued as one UPDATE so that the delete and the add run back to back on the worker.
	 */
	public boolean updateDocument(final Document document, final Term term) throws InterruptedException {
		if(acceptNew()) {
			log.log(Level.FINEST, "submit update on " + indexDir);
			return queue(new IndexAction(ActionType.UPDATE, document, term));
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return indexDir.toString() ;
	}

	@Override
	protected BlockingQueue<IndexAction> createStandardQueue(final int size) {
		// A fair ArrayBlockingQueue, so blocked producers are served in arrival order.
		return new ArrayBlockingQueue<IndexAction>(MODIFICATION_QUEUE_SIZE, true);
	}

	@Override
	protected Queue<IndexAction> createPriorityQueue(final int size) {
		return new LinkedList<IndexAction>();
	}

	@Override
	public void shutDown() {
		try {
			// An interruption during syncedClose is logged and not rethrown.
			syncedClose();
		} catch (InterruptedException e) {
			log.log(Level.SEVERE, "Interuppted exception when shutting down.", e);
		}
	}
	
	/**
	 * Queues a DUMMY action. It changes nothing in the index but still goes through doAction and
	 * is recorded in pendingList.
	 */
	public boolean kick() throws InterruptedException {
		if(acceptNew()) {
			log.log(Level.INFO, "submit dummy action " + indexDir);
			return queue(new IndexAction());
		}
		return false;		
	}
	
}
