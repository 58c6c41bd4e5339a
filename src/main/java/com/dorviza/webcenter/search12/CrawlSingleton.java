package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.MapMaker;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Singleton to control crawling
 */
@Singleton(mappedName = "webcenter/ejb/CrawlSingletonTM")
@Lock(LockType.READ)
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@LocalBean
@Remote(CrawlSingletonTM.class)
public class CrawlSingleton implements CrawlSingletonTM {
	/**
	 * CPU queue size
	 */
	public static final int CPU_QUEUE_SIZE = 300000;

	/**
	 * default logger
	 */
	private static final Logger log = LogMgr.getLogger(CrawlSingleton.class);

	/**
	 * listeners of crawl configuration setups
	 */
	private final ConcurrentMap<CrawlConfigListener, Object> crawlConfigListeners = new MapMaker()
			.concurrencyLevel(10).weakKeys().makeMap();

	/**
	 * crawl configurations
	 */
	private IndexCrawlConfig crawlConfig = null;

	/**
	 * is crawling inited
	 */
	private volatile boolean inited = false;

	/**
	 * object which guards init
	 */
	private Object INIT_GUARD = new Object();

	@EJB
	private ProfileDefaultTMBean defaultBean = null;

	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * The helper that does tracking of waiting work
	 */
	private QueenBee myQueen = new QueenBee();

	/**
	 * The index the items of each search type are crawled into.
	 */
	private static final Map<SearchInformationTypeEnum, String> INDEX_OF_SEARCH = Map.of(
			SearchInformationTypeEnum.PROJECTS, RFDataObjectTypeEnum.PROJECTS.getIndexName(),
			SearchInformationTypeEnum.DOCUMENTS, RFDataObjectTypeEnum.DOCVERSIONS.getIndexName(),
			SearchInformationTypeEnum.TASKS, RFDataObjectTypeEnum.TASKS.getIndexName(),
			SearchInformationTypeEnum.DISCUSSIONTHREADS, RFDataObjectTypeEnum.DISCUSSIONTHREADS.getIndexName());

	/**
	 * Implement queue for async indexing work loading. using a dedicated
	 * {@link ExecutorService} due to the heavy nature of long running tasks it
	 * has.
	 */
	private ExecutorService loadQueueExec;

	/**
	 * Provides with context
	 */
	@EJB
	private ContextPoviderBean cp;

	/**
	 * Guards initialization
	 */
	private final ReadWriteLock indexInitGuard = new ReentrantReadWriteLock(true);

	/**
	 * The listener receives a copy of the configuration, and it is registered only if that first
	 * push succeeds. Initialization failures and listener exceptions are logged, not rethrown.
	 */
	public void addCrawlConfigListener(CrawlConfigListener listenr) {
		try {
			exceptionInit();
			listenr.newCrawlConfig(new IndexCrawlConfig(crawlConfig));
			// The map holds weak keys and a dummy value, so a listener that is never removed is
			// dropped once it is garbage collected; Guava weak keys compare by identity.
			crawlConfigListeners.put(listenr, new Object());
		} catch (RuntimeException e) {
			log.log(Level.SEVERE, "pushing initial crawl configuration threw runtime exception", e);
		}
	}

	public void removeCrawlConfigListener(CrawlConfigListener listenr) {
		crawlConfigListeners.remove(listenr);
	}

	/**
	 * Whether the search is switched on in the crawl settings of the running singleton; false when
	 * it does not run.
	 */
	public static boolean isSearchEnabled() {
		CrawlSingleton crawlSingleton = LocalBeanFinder.find(CrawlSingleton.class);
		return crawlSingleton != null && crawlSingleton.getCurrentSetting().isEnabled();
	}

	/**
	 * Whether revisions are indexed in the crawl settings of the running singleton; false when it
	 * does not run.
	 */
	public static boolean getDoIndexRevisions() {
		CrawlSingleton crawlSingleton = LocalBeanFinder.find(CrawlSingleton.class);
		return crawlSingleton != null && crawlSingleton.getCurrentSetting().isIndexRevisions();
	}

	/**
	 * Whether referenced non-latest versions are indexed in the crawl settings of the running
	 * singleton; false when it does not run.
	 */
	public static boolean getDoIndexNonLatestReferenced() {
		CrawlSingleton crawlSingleton = LocalBeanFinder.find(CrawlSingleton.class);
		return crawlSingleton != null && crawlSingleton.getCurrentSetting().isIndexNonLatestReferenced();
	}

	/**
	 * get current setting
	 * 
	 * @return current crawl config
	 */
	public IndexCrawlConfig getCurrentSetting() {
		exceptionInit();
		// Returns a copy so callers cannot change the shared configuration.
		return new IndexCrawlConfig(crawlConfig);
	}

	/**
	 * load crawl configuration
	 * 
	 * @throws WebCenterRemoteException
	 *             exception that can be thrown during crawling config load
	 */
	private void loadCrawlConfig() throws WebCenterRemoteException {
		IndexCrawlConfig dbConfig = new IndexCrawlConfig();

		// If the stored settings cannot be loaded, the defaults are written. A failed write is
		// only logged, and the defaults are still used in memory.
		if (!defaultBean.loadLocal(dbConfig)) {
			// write the default values
			try {
				log.log(Level.WARNING, "will initialize the DB with (new) crawl config keys");
				dbConfig.putAll(defaultBean.saveLocal(dbConfig));
				log.log(Level.INFO, "Written settings to DB");
			} catch (Exception e) {
				log.log(Level.SEVERE, "Oj, tried to write ", e);
			}
		}
		crawlConfig = dbConfig;
	}

	/**
	 * force recrawl for given indexes and information
	 * 
	 * @param userIdentity
	 *            identity of user who wants to recrawl
	 * @param informationToRecrawl
	 *            information which should be recrawl
	 */
	@Lock(LockType.WRITE)
	public void forceRecrawl(String userIdentity, Set<SearchInformationTypeEnum> informationToRecrawl) {
		exceptionInit();
		try {
			_setupUtil.setupWebCenterContext();

			EjbSetup.validateAdministrator(userIdentity);

			// set the information that we want to reindex
			asyncIndexInitRebuildIfRequired(informationToRecrawl);
		} catch (Exception e) {
			log.log(Level.SEVERE, "something went wrong while triggering a force recrawl", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Do a selective crawl and index the ids specified
	 * 
	 * @param userIdentity
	 *            the user the permissions of which will be used to check the
	 *            application for this recrawl
	 * @param index
	 *            which index to do the selective recrawl for
	 * @param cleanQueue
	 *            clean the entries on the queue
	 * @param destroyIndex
	 *            destroy the actual index
	 * @param idsToIndex
	 *            ids of the objects to index
	 */
	@Lock(LockType.WRITE)
	public void doSelectiveRecrawlByIds(String userIdentity, SearchInformationTypeEnum index, boolean cleanQueue,
			boolean destroyIndex, List<String> idsToIndex) {
		doSelectiveRecrawlImpl(userIdentity, index, false, true, cleanQueue, destroyIndex, 0, 0, false, idsToIndex);
	}

	/**
	 * Do a selective crawl and index the modified items
	 * 
	 * @param userIdentity
	 *            the user the permissions of which will be used to check the
	 *            application for this recrawl
	 * @param index
	 *            which index to do the selective recrawl for
	 * @param cleanQueue
	 *            clean the entries on the queue
	 * @param destroyIndex
	 *            destroy the actual index
	 * @param modifiedStart
	 *            interval start
	 * @param modifiedEnd
	 *            interval end
	 * @param modifiedDeleted
	 *            include deleted content
	 */
	@Lock(LockType.WRITE)
	public void doSelectiveRecrawlByModified(String userIdentity, SearchInformationTypeEnum index,
			boolean cleanQueue, boolean destroyIndex, long modifiedStart, long modifiedEnd,
			boolean modifiedDeleted) {
		doSelectiveRecrawlImpl(userIdentity, index, true, false, cleanQueue, destroyIndex, modifiedStart,
				modifiedEnd, modifiedDeleted, null);
	}

	/**
	 * Do a selective crawl and index everything
	 * 
	 * @param userIdentity
	 *            the user the permissions of which will be used to check the
	 *            application for this recrawl
	 * @param index
	 *            which index to do the selective recrawl for
	 * @param cleanQueue
	 *            clean the entries on the queue
	 * @param destroyIndex
	 *            destroy the actual index
	 */
	@Lock(LockType.WRITE)
	public void doSelectiveRecrawlEverything(String userIdentity, SearchInformationTypeEnum index,
			boolean cleanQueue, boolean destroyIndex) {
		doSelectiveRecrawlImpl(userIdentity, index, false, false, cleanQueue, destroyIndex, 0, 0, false, null);
	}

	/**
	 * Implementation of selective recrawl called from any of the other
	 * doSelectiveRecrawl* methods
	 * 
	 * @param userIdentity
	 *            the user the permissions of which will be used to check the
	 *            application for this recrawl
	 * @param index
	 *            which index to do the selective recrawl for
	 * @param filterModified
	 *            indicate that documents have to be filtered by modification
	 *            date
	 * @param filterIds
	 *            indicate that documents have to be filtered by ids
	 * @param cleanQueue
	 *            clean the entries on the queue
	 * @param destroyIndex
	 *            destroy the actual index
	 * @param modifiedStart
	 *            interval start
	 * @param modifiedEnd
	 *            interval end
	 * @param modifiedIncludeDeleted
	 *            include deleted content
	 * @param idsToIndex
	 *            - if not null only those objects will be indexed (this list
	 *            should only be specified if you are certain it contains only
	 *            valid objects for this indexer
	 */
	private void doSelectiveRecrawlImpl(String userIdentity, SearchInformationTypeEnum index, boolean filterModified,
			boolean filterIds, boolean cleanQueue, boolean destroyIndex, long modifiedStart, long modifiedEnd,
			boolean modifiedIncludeDeleted, List<String> idsToIndex) {
		exceptionInit();
		try {
			_setupUtil.setupWebCenterContext();

			EjbSetup.validateAdministrator(userIdentity);

			// Copied before the async task so a later saveSettings does not change what this task
			// sees.
			final IndexCrawlConfig crawlConfig = new IndexCrawlConfig(this.crawlConfig);
			cp.asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {

				public Object exec(AppContext ctx) throws Exception {
					// The write lock serializes this task with rebuild tasks from
					// asyncIndexInitRebuildIfRequired. Exceptions here are only logged and never
					// reach the caller.
					indexInitGuard.writeLock().lock();
					try {
						if (crawlConfig.isEnabled()) {
							IndexCrawlDispatchMgr indexCrawlDispatchMgr = IndexCrawlDispatchMgr.getInstance();
							Set<String> allIndexNames = indexCrawlDispatchMgr.getAllIndexNames();
							for (String name : allIndexNames) {
								IndexCrawlMgr indexCrawlMgr = indexCrawlDispatchMgr.getIndexCrawlMgr(name);
								if (indexCrawlMgr.getIndexName().equals(INDEX_OF_SEARCH.get(index))) {
									// filterModified wins when both filters are set.
									if (filterModified) {
										indexCrawlMgr.selectiveRecrawlModified(cleanQueue, destroyIndex,
												modifiedStart, modifiedEnd, modifiedIncludeDeleted);
									} else if (filterIds) {
										indexCrawlMgr.selectiveRecrawlIds(cleanQueue, destroyIndex, idsToIndex);
									} else {
										indexCrawlMgr.selectiveRecrawlEverything(cleanQueue, destroyIndex);
									}
								}
							}
						}
					} catch (Exception e) {
						log.log(Level.SEVERE, "exception when executing selective rebuild", e);
					} finally {
						indexInitGuard.writeLock().unlock();
					}
					return null;
				}
			});

		} catch (Exception e) {
			log.log(Level.SEVERE, "something went wrong while triggering a selective recrawl", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * saves new crawl settings, notifies the registered listeners and starts
	 * the rebuild of the affected indexes
	 * 
	 * @param userIdentity
	 *            identity of the user saving the settings
	 * @param newSettings
	 *            settings to save
	 * @throws WebCenterRemoteException
	 *             exception
	 */
	@Lock(LockType.WRITE)
	public void saveSettings(String userIdentity, IndexCrawlConfig newSettings) throws WebCenterRemoteException {
		exceptionInit();
		// Unchanged settings are a no-op: listeners are not notified and nothing is reopened.
		if (crawlConfig.equals(newSettings)) {
			return;
		}

		// handling error when user changed some value and the index is rebuild
		// and then he disabled it
		// then rebuild is set from true to false => rebuildIndex is not called
		Set<SearchInformationTypeEnum> thingsToRecrawl = new HashSet<SearchInformationTypeEnum>();
		// Switching enabled or rebuild while the new settings request a rebuild queues a rebuild
		// of all types; turning rebuild off queues nothing.
		if (crawlConfig.isRebuildIndex() != newSettings.isRebuildIndex()
				|| crawlConfig.isEnabled() != newSettings.isEnabled()) {
			if (newSettings.isRebuildIndex()) {
				// Todo create parameter for specifying which things to recrawl
				Collections.addAll(thingsToRecrawl, SearchInformationTypeEnum.values());
			}
		}

		if (crawlConfig.isIndexRevisions() != newSettings.isIndexRevisions()) {
			thingsToRecrawl.add(SearchInformationTypeEnum.DOCUMENTS);
		}

		if (crawlConfig.isIndexWorkflowTasks() != newSettings.isIndexWorkflowTasks()) {
			thingsToRecrawl.add(SearchInformationTypeEnum.TASKS);
		}

		try {
			_setupUtil.setupWebCenterContext();

			EjbSetup.validateAdministrator(userIdentity);

			crawlConfig.putAll(defaultBean.saveLocal(newSettings));

			// Each listener gets its own copy; an exception from one listener is logged and does
			// not stop the others.
			for (CrawlConfigListener listener : crawlConfigListeners.keySet()) {
				try {
					listener.newCrawlConfig(new IndexCrawlConfig(crawlConfig));
				} catch (RuntimeException e) {
					log.log(Level.SEVERE, "mail config listnere threw exception upon set", e);
				}
			}

			// Called even with an empty set: indexes are then reopened without a full rebuild.
			asyncIndexInitRebuildIfRequired(thingsToRecrawl);

		} catch (Exception e) {
			log.log(Level.SEVERE, "something went wrong while saving new settings", e);
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	@PostConstruct
	private void init() {
		try {
			// Registered before the executor is created. A failure here is only logged so
			// deployment continues; exceptionInit is retried by the next public call.
			IndexCrawlDispatchMgr.getInstance().registerQueenMom(myQueen);

			// need to create the dedicated load queue.
			loadQueueExec = AsyncHelper.getHelper().getNamedExecutorService("index-loadQueue", 1, true,
					CPU_QUEUE_SIZE, true);

			exceptionInit();
		} catch (RuntimeException e) {
			log.log(Level.SEVERE, "Failed to init for unknow reasons", e);
		}
	}

	/**
	 * exception handler of init
	 */
	private void exceptionInit() {
		// Double-checked: the fast path skips the lock once initialized. If initialization fails,
		// inited stays false, so every later call retries and throws again.
		if (inited) {
			return;
		}

		synchronized (INIT_GUARD) {
			if (inited) {
				return;
			}
			try {
				_setupUtil.setupEnvironment();
				_setupUtil.setupWebCenterContext();

				loadCrawlConfig();

				Set<SearchInformationTypeEnum> thingsToRecrawl = new HashSet<SearchInformationTypeEnum>();
				if (crawlConfig.isRebuildIndex()) {
					Collections.addAll(thingsToRecrawl, SearchInformationTypeEnum.values());
				}

				asyncIndexInitRebuildIfRequired(thingsToRecrawl);
				inited = true;
			} catch (Exception e) {
				String m = "Failed to init for unknow reasons";
				log.log(Level.SEVERE, m, e);
				throw new RuntimeException(m, e);
			} finally {
				_setupUtil.releaseConnections();
			}
		}
	}

	/**
	 * init indexer
	 * 
	 * @param forceRebuildTypes
	 *            force to rebuild types
	 * @throws IOException
	 *             IO exception
	 * @throws Exception
	 *             exception
	 */
	private void asyncIndexInitRebuildIfRequired(final Set<SearchInformationTypeEnum> forceRebuildTypes)
			throws IOException, Exception {

		// Snapshot of the configuration at scheduling time; a disabled snapshot leaves the indexes
		// untouched.
		final IndexCrawlConfig crawlConfig = new IndexCrawlConfig(this.crawlConfig);
		// run initialization asynchronous, since it might take a while and we
		// don't want the application to deploy this long.
		cp.asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {

			public Object exec(AppContext ctx) throws Exception {
				indexInitGuard.writeLock().lock();
				try {
					if (crawlConfig.isEnabled()) {

						// Clear the searcher instance manager
						IndexSearcherInstanceMgr.getInstance().clear();

						IndexCrawlDispatchMgr indexCrawlDispatchMgr = IndexCrawlDispatchMgr.getInstance();
						indexCrawlDispatchMgr.refresh(ctx);

						Set<String> allIndexNames = indexCrawlDispatchMgr.getAllIndexNames();
						for (String name : allIndexNames) {
							IndexCrawlMgr indexCrawlMgr = indexCrawlDispatchMgr.getIndexCrawlMgr(name);
							// Only types in forceRebuildTypes get a full rebuild; the others are
							// just opened.
							boolean needsFullRebuild = forceRebuildTypes.stream()
									.anyMatch(type -> indexCrawlMgr.getIndexName().equals(INDEX_OF_SEARCH.get(type)));
							indexCrawlMgr.initOpen(needsFullRebuild);
						}
					}
				} catch (Exception e) {
					log.log(Level.SEVERE, "exception when executing rebuild", e);
					return null;
				} finally {
					indexInitGuard.writeLock().unlock();
				}
				return null;
			}
		});

	}

	/**
	 * Returns busy flag, last activity (null when none is recorded) and waiting task count.
	 */
	public Triplet<Boolean, Long, Long> getState() {
		long helper = myQueen.lastActivity();
		Long activity;
		// Long.MIN_VALUE means no activity recorded.
		if (helper == Long.MIN_VALUE)
			activity = null;
		else
			activity = helper;

		long waitingTasks = myQueen.waitingTasks();
		// need to combine with work that never gets to the queen, since it's
		// pre qeueu work ...
		if (loadQueueExec instanceof ThreadPoolExecutor) {
			// Tasks still in the load queue have not reached the tracker yet, so they are added to
			// the waiting count.
			waitingTasks += ((ThreadPoolExecutor) loadQueueExec).getQueue().size();
		}

		return new Triplet<Boolean, Long, Long>(myQueen.busy(), activity, waitingTasks);
	}

	@PreDestroy
	private void unInit() {
		if (loadQueueExec != null) {
			// shutdownNow interrupts the running task and discards queued ones.
			loadQueueExec.shutdownNow();
		}
	}

	public void asyncIndexLoadQueue(Runnable task) {
		loadQueueExec.execute(task);
	}
}
