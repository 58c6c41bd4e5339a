package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.async.AsyncExecutor;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.apache.lucene.index.CheckIndex;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexDeletionPolicy;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LiveIndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * Class used to send modifications to an index using a separate thread. Anything that has to do with modifications to
 * the index is handled by this class:
 * <ol>
 *   <li>modifying existing items</li>
 *   <li>deleting items</li>
 *   <li>deleting all items</li>
 * </ol>
 * This class relies on the queue management functionality provided by {@link AsyncExecutor AsyncExecutor}.
 * This class ensures that modifications are carried out after the writer actually has been asked to write something.
 * The behaviour after a deletion is questionable.
 * <ul>
 *   <li>modifications are lost</li>
 *   <li>deletions are lost</li>
 *   <li>all modifications that were submitted before the deletion will be ignored</li>
 *   <li>all modifications that were submitted after deletion will not be ignored</li>
 *   <li>documents that should be modified may be deleted before they get modified.</li>
 * </ul>
 * The class also provides a mechanism to recover from certain failures regarding the index itself. When an I/O issue
 * or an other unexpected exception occurs, we attempt to repair the index and re-apply the previous instructions.
 * Note that all modifications reach the index eventually but modifications to the same document may be actually applied
 * in the wrong order!
 */
public class SELuceneIndexThreadedWriter extends AsyncExecutor<SELuceneIndexThreadedWriter.IndexAction> {

	/**
	 * This size determines how many actions can be minimally queued in an
	 * internal queue, thus causing a delay of queueing. After taking 1
	 * action, 1 training action can be queued safely, which is what we
	 * need.
	 */
	public static final int MODIFICATION_QUEUE_SIZE = 1000;

	/**
	 * Number of pending actions after which a commit is forced, since large
	 * i/o batches are bad for responsiveness
	 */
	public static final int MAX_PENDINGLIST_SIZE = 200;

	/** suffix for the taxonomy dir */
	public static final String TAXOSUFFIX = "_taxo";

	/**
	 * A list of all the types of possible actions. A dummy instruction is not
	 * documented because it has no use in a true situation, in test situations it
	 * is used to 'shake the queue'. This ensures that a queue is aware of the
	 * threading situation, especially when no actions need to be carried out.
	 */
	private enum ActionType {
		ADD, DELETE, CLEAR, UPDATE, DUMMY
	}

	private static final Logger log = LogMgr.getLogger(SELuceneIndexThreadedWriter.class);

	/**
	 * An action gives information on a modification to the index.
	 *  */
	static class IndexAction {
		private static final String SOURCE = IndexAction.class.getName();

		/** The type of the action. */
		private final ActionType type;
		/** The content of the action or null when the action can not add. */
		private final Document[] toAdd;
		/**
		 * The term of an action that deletes an item, or null when this is not a
		 * deletion.
		 */
		private final Term toDelete;

		/** Create a dummy action that only has the function of shaking a queue. */
		public IndexAction() {
			this(ActionType.DUMMY, null, null);
		}

		/**
		 * Create an action, validating it's content.
		 *
		 * @param type The type of the action
		 * @param toAdd The content of the action in case of an update or an add operation
		 * @param toDelete The term of an item that is to be deleted.
		 */
		public IndexAction(ActionType type, Document[] toAdd, Term toDelete) {
			this.type = type;
			this.toAdd = toAdd;
			this.toDelete = toDelete;

			// Check arguments.
			if (this.type == null) {
				String message = "type can not be null";
				throw new IllegalArgumentException("type can not be null");
			} else {
				if (this.type == ActionType.ADD || this.type == ActionType.UPDATE) {
					if (this.toAdd == null) {
						String message = "can not add empty document";
						throw new IllegalArgumentException("can not add empty document");
					}
				}
				if (this.type == ActionType.DELETE || this.type == ActionType.UPDATE) {
					if (this.toDelete == null) {
						String message = "can not delete empty term";
						throw new IllegalArgumentException("can not delete empty term");
					}
				}
			}
		}

		@Override
		public String toString() {
			return "IndexAction [type=" + type + "]";
		}
	};
	
	private final static QueenBee myQueen = new QueenBee();
	
	/**
	 * Passes this class's shared QueenBee to the given one.
	 */
	static void registerQueenMom(QueenBee mom) {
		mom.reportForDuty(myQueen);
	}
	
	/**
	 * Creates a new apropriate instance of this class, of returns an existing one.
	 * This is implemented trough the abstract class AsyncExecutor, the name of
	 * the thread to select is based on the path of the index, this ensures that
	 * there is only one thread per index.
	 *
	 * @param crawlMgr Used to create a searcher to update once the instructions are done or the thread should stop.
	 * @param indexDir The index directory to use
	 * @param analyser The analyzer for the index called indexDir
	 * @param createFlag Whether the index should be created or replaced if it already exists.
	 * @param mergeFactor the merge factor that was loaded before
	 * @param ramBufferSize the ram buffer size in MB that was loaded from config before
	 * @param maxFieldLength The maximum number of tokens that may be indexed, other tokens will be discarded.
	 */
	protected static SELuceneIndexThreadedWriter getOneStarted(final SELuceneIndex crawlMgr, final Directory indexDir,
			final Analyzer analyser, final boolean createFlag, final int mergeFactor, final int ramBufferSize,
			final int maxFieldLength)
			throws CorruptIndexException, LockObtainFailedException, IOException {
		// The canonical path is the key, so two Directory objects for the same folder share a
		// single writer thread.
		String key;
		if (indexDir instanceof FSDirectory) {
			Path path = ((FSDirectory)indexDir).getDirectory();
			File file = path.toFile();
			key = file.getCanonicalPath();
		} else {
			key = indexDir.toString();
		}
		try {
			return getOneStarted(SELuceneIndexThreadedWriter.class, key, createFlag,
					new Generator<SELuceneIndexThreadedWriter>() {
						@Override
						public SELuceneIndexThreadedWriter generate() {
							try {
								SELuceneIndexThreadedWriter out = new SELuceneIndexThreadedWriter(crawlMgr, indexDir, analyser, createFlag,
									mergeFactor, ramBufferSize);
								myQueen.reportForDuty(out);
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
			// The generator can throw only unchecked exceptions, so an IOException from the
			// constructor arrives wrapped and is unwrapped here.
			Throwable cause = e.getCause();
			if (cause != null && cause instanceof IOException) {
				throw (IOException)cause;
			}
			throw e;
		}
	}

	/**
	 * a list to put all the indexactions that were already carried out
	 * the purpose is installing a reliable recovery mechanism. When the index is put
	 * into a corrupted state, it may not be possible to apply the most recent actions.
	 * When the most recent actions cause IOExceptions or similar issues, this list is
	 * used to carry out all the actions again, from the moment the index was in a known
	 * good state.
	 */
	private final List<IndexAction> pendingList;

	/**
	 * The index directory
	 */
	private final Directory indexDir;

	/**
	 * The object used to construct an Indexwriter with
	 */
	private final Analyzer analyser;

	/**
	 * Create the index or not. In case the index should already exist it will
	 * be replaced by a new one. (an empty one)
	 */
	private boolean createFlag;
	
	/**
	 * The merge factor of this index
	 */
	private final int mergeFactor;

	/**
	 * The ram buffer size in MB of this index
	 */
	private final int ramBufferSize;

	/** The Lucene index writer for the index behind {@link #indexDir}. */
	private IndexWriter indexWriter;

	/** The Taxonomy index directory */
	private final Directory taxoDir;

	/** The Lucene index writer for the index behind {@link #taxoDir}.  */
	private DirectoryTaxonomyWriterWrapper taxoWriter;

	// the facets config, shared by all writers
	private static FacetsConfig facetsConfig = getFacetsConfig();

	/**
	 * Lock for recovering. When this index was corrupted, all instructions will fail,
	 * unless they are the repair actions.
	 * The repair actions are supposed to only run once. This lock gives that garantuee
	 */
	private final Object repairGuard = new Object();
	private boolean recoveryMode = false;

	/** The index manager that needs to be informed when changes occur.*/
	private final SELuceneIndex indexMgr;

	/**
	 * Constructs a new thread that sends modifications to an index.
	 * This constructor is private because only the class itself should be able to create an instance of this class.
	 * Creation of an instance can be done trough <code>getOneStarted(...)</code>.
	 *
	 * @param crawlMgr The index manager that makes a searcher to use when an action on the writer is performed.
	 * @param indexDir The index directory to use
	 * @param analyser The analyzer for the index called indexDir
	 * @param createFlag Whether the index should be created or replaced if it already exists.
	 * @param mergeFactor The merge factor that was loaded before
	 * @param ramBufferSize The ram buffer size that was loaded before
	 *
	 * @throws CorruptIndexException See the documentation of {@link IndexWriter}
	 * @throws LockObtainFailedException See the documentation of {@link IndexWriter}
	 * @throws IOException See the documentation of {@link IndexWriter}
	 */
	private SELuceneIndexThreadedWriter(SELuceneIndex crawlMgr, Directory indexDir, Analyzer analyser,
			boolean createFlag, int mergeFactor, int ramBufferSize) throws CorruptIndexException, LockObtainFailedException,
			IOException {
		super(MODIFICATION_QUEUE_SIZE, Integer.MAX_VALUE);

		// Put passed arguments in place.
		this.indexDir = indexDir;
		this.analyser = analyser;
		this.createFlag = createFlag;
		this.pendingList = new ArrayList<>();
		this.mergeFactor = mergeFactor;
		this.ramBufferSize = ramBufferSize;
		this.indexMgr = crawlMgr;
		this.taxoDir = getTaxoDirFromIndexDir(this.indexDir);

		try {
			// Create the index.
			createIndex();
		} catch (IOException e) {
			// A failed first open goes straight into repair. The writers are still null at this
			// point.
			recover(e);
		}
	}

	public static Directory getTaxoDirFromIndexDir(Directory indexDir) {
		Directory taxoDir = null;

		try {
			String indexDirStr = null ;
			if (indexDir instanceof FSDirectory) {
				Path path = ((FSDirectory)indexDir).getDirectory();
				indexDirStr = path.toString();
			} else {
				indexDirStr = indexDir.toString();
			}
			// The taxonomy lives in a sibling directory, e.g. index "/data/docs" uses
			// "/data/docs_taxo". Returns null, after logging, when it cannot be opened.
			Path taxoDirPath = Paths.get(indexDirStr+ TAXOSUFFIX);
			taxoDir = FSDirectory.open(taxoDirPath);
		} catch (IOException ioEx) {
			log
			.logp(Level.SEVERE, null, "getTaxoDirFromIndexDir", "Initialization of taxoDir failed", ioEx);
		}
		return taxoDir;
	}

	/**
	 * returns the facetsconfig
	 * @return the facetsConfig
	 */
	public static FacetsConfig getFacetsConfig() {
		// Lazily creates the single shared config; the static field is itself initialised through
		// this method.
		if (facetsConfig ==null) {
			facetsConfig =  new WCRFacetsConfig();
		}
		return facetsConfig;
	}

	/**
	 * Gets the index name of this index writer, to find the 
	 * queue size
	 * 
	 * @return the index name
	 */
	private String getIndexName(){
		return indexMgr.getName();
	}

	@Override
	/**
	 * @see com.dorviza.webcenter.async.AsyncExecutor#getIndividualQueueSizes()
	 */
	public HashMap<String, Long> getIndividualQueueSizes() {
		HashMap<String, Long> readableNameToQueueSizes = new HashMap<>(1);
		String indexName = getIndexName();
		String readableIndexName = RFDataObjectTypeEnum.getNameForIndexName(indexName);
		String readableThreadName = "SELuceneIndexThreadedWriter-" + readableIndexName;
		
		Long amountInQueue = waitingTasks();
		readableNameToQueueSizes.put(readableThreadName, amountInQueue);
		
		return readableNameToQueueSizes;
	}	
	
	/**
	 * Create the index writer. This method is separated from the constructor to
	 * able to repair the index when needed.
	 *
	 * @throws CorruptIndexException See the documentation on {@link IndexWriter}
	 * @throws LockObtainFailedException See the documentation on {@link IndexWriter}
	 * @throws IOException See the documentation on {@link IndexWriter}
	 */
	private void createIndex() throws CorruptIndexException, LockObtainFailedException, IOException {

		log.logp(Level.FINER, null, "<init>", "Creating Index Writer with BufferSize of "+ramBufferSize+"mb and a merge factor of "+mergeFactor);

		// Get the configuration for the index writer.
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(analyser);
		indexWriterConfig.setRAMBufferSizeMB(ramBufferSize);
		// This deletion policy is what createBackup looks for later.
		indexWriterConfig.setIndexDeletionPolicy(new SELuceneHotBackupPolicy(this.indexDir));

		if (this.createFlag) {
			indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		} else {
			indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		}

		// Open the index.
		this.indexWriter = new IndexWriter(this.indexDir, indexWriterConfig);
		// The taxonomy is opened in the same mode as the main index, so both are replaced together
		// or kept together.
		this.taxoWriter = new DirectoryTaxonomyWriterWrapper(this.taxoDir, this.createFlag
				? IndexWriterConfig.OpenMode.CREATE : IndexWriterConfig.OpenMode.CREATE_OR_APPEND);

		// Only the very first open may create or replace the index. Later reopens during recovery
		// must keep the data.
		this.createFlag = false;
	}

	/**
	 * Add write commands to this object to perform a delete command on the index
	 * in the other thread. Note that if the 'normal' queue is full this method
	 * will block until the delete document command can be committed to the queue.
	 * When this method is invoked while the index thread is not running this
	 * method will not add anything to the queue (and thus return false)
	 *
	 * @param term the entity to remove. There may be several documents in the
	 *        index matching with this entity.
	 *
	 * @return true when the command was submitted for execution
	 *
	 * @throws InterruptedException when the thread queueing
	 *         the instruction is stopped when it is waiting for space in the queue.
	 */
	public boolean deleteDocuments(Term term) throws InterruptedException {
		boolean rv = false;

		// When no new work is accepted, nothing is queued and false is returned.
		if (acceptNew()) {
			log.logp(Level.FINEST, null, "deleteDocuments", "submit delete on " + indexDir);
			rv = queue(new IndexAction(ActionType.DELETE, null, term));
		}

		return rv;
	}

	@Override
	protected void signalEmpty() throws CorruptIndexException, IOException, InvalidIndexParamException, InterruptedException {
		// The taxonomy is committed before the main index, so a committed document never refers to
		// facet ordinals the committed taxonomy lacks.
		this.taxoWriter.commit();
		this.indexWriter.commit();

		// recovery done
		this.recoveryMode = false;

		// Everything up to here is now durable, so recovery has nothing older to replay.
		this.pendingList.clear();
		log.log(Level.FINEST, "due to empty queue commit done on " + indexDir);

		// A failing searcher refresh is only logged; the commit above still counts as done.
		try {
			this.indexMgr.updateSearcher();
		} catch (Exception e) {
			log.log(Level.SEVERE, "issue when updating searcher", e);
		}
	}

	@Override
	protected void doPriorityAction(IndexAction action) throws Exception {
		// Perform the action.
		switch (action.type) {

		case UPDATE:
			log.logp(Level.FINE, null, "run:INDEX_UPDATE", "index " + this.indexDir + " update doc: "
					+ action.toDelete);
			//Fall through intended
		case DELETE:
			log.logp(Level.FINE, null, "run:INDEX_DELETE", "index " + this.indexDir + " deldoc doc: "
					+ action.toDelete);

			try {
				this.indexWriter.deleteDocuments(action.toDelete);
			} catch (CorruptIndexException ex) {
				throw ex;
			} catch (IOException ex) {
				log.log(Level.SEVERE, "Failed to remove item with id " + action.toDelete.text() + " from index "
						+ this.indexDir + " because of an IO exception. Will ignore and continue.", ex);
			} catch (RuntimeException ex) {
				log.log(Level.SEVERE, "Failed to remove item with id " + action.toDelete.text() + " from index "
						+ indexDir + " because of an unexpected error. Will ignore and continue.", ex);
			}
			if (action.type != ActionType.UPDATE) {
				break;
			}
			// Fall through ADD
		case ADD:

			for (int i = 0; i < action.toAdd.length; ++i) {
				Document toAdd = action.toAdd[i];
				log.logp(Level.FINE, null, "run:INDEX_ADD", "index " + this.indexDir + " add id: "
						+ toAdd.getField("db_indexDocName"));
				try {
					// FacetsConfig.build turns the facet fields into taxonomy ordinals through
					// taxoWriter before the document is added.
					this.indexWriter.addDocument(facetsConfig.build(taxoWriter, toAdd));
				} catch (CorruptIndexException ex) {
					throw ex;
				} catch (IOException ex) {
					IndexableField idField = toAdd.getField("db_indexDocName");
					String id = idField != null ? "" + idField.stringValue() : "???";
					log.log(Level.SEVERE, "Failed to add item with id " + id + " to index " + this.indexDir
							+ " because of an IO exception. Will ignore and continue.", ex);
				} catch (RuntimeException ex) {
					IndexableField idField = toAdd.getField("db_indexDocName");
					String id = idField != null ? idField.stringValue() : "???";
					log.log(Level.SEVERE, "Failed to add item with id " + id + " to index " + this.indexDir
							+ " because of an unexpected error. Will ignore and continue.", ex);
				}
			}
			break;

		case CLEAR:
			log.logp(Level.INFO, null, "run:CLEAR", "index " + this.indexDir);

			// Signal deletion of all items.
			this.indexWriter.deleteAll();

			break;

		case DUMMY:
			// Nothing to do.
			log.logp(Level.INFO, null, "run:DUMMY", "index " + this.indexDir);
			break;
		}


	}

	@Override
	protected void doAction(IndexAction action) throws Exception {
		// Perform the action.
		// Forces a commit once 200 actions have piled up since the last one. The commit happens
		// before the current action is applied, so it covers only earlier actions.
		if(this.pendingList.size()>=MAX_PENDINGLIST_SIZE)signalEmpty();
		this.pendingList.add(action);

		doPriorityAction(action);
	}


	/**
	 * Runs under repairGuard so only one repair runs at a time. The order matters: roll back and
	 * close both writers, remove a leftover write.lock, let CheckIndex drop unreadable segments,
	 * then replay and reopen. A writer is null only when called from the constructor, so its
	 * rollback and close are skipped then.
	 */
	@Override
	protected boolean recover(Exception e) throws IOException, CorruptIndexException, LockObtainFailedException {
		synchronized (repairGuard) {
			log.log(Level.SEVERE, "index corrupted, will attempt repair",
					e);


			if (this.indexWriter != null) {
				try {
					log.log(Level.INFO, "apply rollback");
					if (this.taxoWriter != null) this.taxoWriter.rollback();
					this.indexWriter.rollback();
				} catch (IOException ex) {
					log.log(Level.WARNING, "rollback on the index for repair also threw something", ex);
				}
				try {
					if (this.taxoWriter != null) this.taxoWriter.close();
					this.indexWriter.close();
				} catch (IOException ex) {
					log.log(Level.WARNING, "closing the index for repair also threw something", ex);
				}
			}




			// clear any locks on the index. If writelock file, then it will be deleted
			try { 
				Path lockFile = this.indexDir instanceof FSDirectory fsDir ? fsDir.getDirectory().resolve("write.lock") : null;
				if (lockFile != null && Files.exists(lockFile)) {
					Files.delete(lockFile);
				}
			} catch (IOException ex) {
				log.log(Level.WARNING, "clearing the lock threw IOException", ex);
			}


			CheckIndex check = null;

			try {
				check = new CheckIndex(this.indexDir);

				CheckIndex.Status checkStatus = check.checkIndex();
				// Removes the segments that failed the check, and the documents in them, so the
				// writer can open the index again.
				check.exorciseIndex(checkStatus);

			} catch (IOException ex) {
				log.log(Level.WARNING, "CheckIndex threw IOException", ex);
			} finally {
				if (check != null) {
					check.close();
				}
			}
			log.log(Level.INFO, "index repaired");

			if (recoveryMode == true) {
				log.log(Level.INFO,
						"in recovery mode already, won't continue");
				return false;
			}

			// Recovery mode is entered only when there is something to replay. A second failure
			// before the next commit returns false instead of replaying again, so a replay that
			// keeps failing does not loop. signalEmpty resets the flag.
			recoveryMode = !pendingList.isEmpty();

			// try again the most recent actions
			log.log(Level.INFO, "reinit writer");

			this.log.log(Level.INFO, "adding " + pendingList.size() + " instructions for recovery");
			this.log.log(Level.FINEST, "that is " + pendingList);

			// Anything left in the priority queue is dropped, and every action since the last
			// commit is queued ahead of new work.
			clearPiorityQueue();

			queueWithPriority(pendingList);

			activity();

			// createFlag is already false here, so reopening appends to the repaired index rather
			// than wiping it.
			createIndex();

			activity();	

			return true;
		}


	}


	@Override
	protected IndexAction deblockingAction() {
		return new IndexAction();
	}


	@Override
	protected void safeEnd() throws CorruptIndexException, IOException, InvalidIndexParamException, InterruptedException {
		myQueen.reportOffDuty(this);
		log.logp(Level.FINEST, null, "safeEnd", "close indexwriter " + indexDir);
		try{
			try{
				this.taxoWriter.close();
			}finally{
				this.indexWriter.close();
			}
		}finally{
			// The searcher is refreshed even if closing a writer throws.
			this.indexMgr.updateSearcher();
		}
	}

	/**
	 * Add write commands to this object to delete all items from the index in the
	 * other thread. Note that if the queue is full this method will block until
	 * the clear document command can be committed to the queue. Note that
	 * modifications that were submitted before this will be lost but modifications
	 * that arrive after the delete action will not.
	 *
  	 * @throws InterruptedException when this thread is stopped while waiting for queuing the instruction.
	 * @return true when queuing was succesfull
	 */
	public boolean clear() throws InterruptedException {
		boolean rv = false;

		if (acceptNew()) {
			log.logp(Level.FINEST, null, "clear","submit clear on " + indexDir);
			rv = queue(new IndexAction(ActionType.CLEAR, null, null));
		}

		return rv;
	}

	/**
	 * Add write commands to this object for the other thread to update items in
	 * the index.
	 *
	 * @param docs the items to add
	 * @param term the term of items that are being updated. When no item with this
	 *        term exists then the item is only added to the index.
	 *
	 * @return true when the command was submitted for execution
	 *
	 * @throws InterruptedException thrown when this thread is stopped when waiting for queuing space.
	 */
	public boolean updateDocuments(Document[] docs, Term term) throws InterruptedException {
		boolean rv = false;

		if (acceptNew()) {
			log.log(Level.FINEST,"submit update on " + indexDir);
			rv = queue(new IndexAction(ActionType.UPDATE, docs, term));
		}
		return rv;
	}

	@Override
	public String toString() {
		return indexDir.toString();
	}

	@Override
	/**
	 * @see com.dorviza.webcenter.async.AsyncExecutor#createStandardQueue(int)
	 */
	protected BlockingQueue<IndexAction> createStandardQueue(int size) {
		// Fair ordering means blocked submitters get their turn in arrival order.
		return new ArrayBlockingQueue<IndexAction>(MODIFICATION_QUEUE_SIZE, true);
	}

	@Override
	/**
	 * @see com.dorviza.webcenter.async.AsyncExecutor#createPriorityQueue(int)
	 */
	protected Queue<IndexAction> createPriorityQueue(int size) {
		return new LinkedList<IndexAction>();
	}
	
	@Override
	public void shutDown() {
		try {
			syncedClose();
		} catch (InterruptedException e) {
			log.log(Level.SEVERE, "Interuppted exception when shutting down.", e);
		}
	}

	/**
	 * Kick this thread if it is stuck on an empty queue and it needs to check stuff, even though nobody kicked it.
	 *
	 * @return returns if this thread was really kicked or not
	 * @throws InterruptedException Thread is interrupted whil kicking
	 */
	public boolean kick() throws InterruptedException {
		boolean rv = false;

		if (acceptNew()) {
			log.log(Level.INFO, "submit dummy action " + indexDir);
			rv = queue(new IndexAction());
		}

		return rv;
	}

	public void createBackup(Timestamp timestamp){
		createBackup(this.indexWriter.getConfig(), timestamp);
		createBackup(this.taxoWriter.getConfig(), timestamp);
	}

	private void createBackup(LiveIndexWriterConfig liveIndexWriterConfig, Timestamp timestamp) {
		try {
			IndexDeletionPolicy indexDeletionPolicy = liveIndexWriterConfig.getIndexDeletionPolicy();
			// Backups are made only when the writer uses the hot backup policy; otherwise nothing
			// happens.
			if (indexDeletionPolicy instanceof SELuceneHotBackupPolicy backupPolicy) {
				backupPolicy.createBackup(timestamp);
			}
		} catch (IOException e) {
			// An I/O failure during a backup is rethrown unchecked.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}
}
