/*
 * Feeds ids into a search index through two separate modes chosen by the constructor used. In the
 * first mode, one loader per IndexCrawlBaseMgr runs on the inherited AsyncExecutor queues.
 * modifyIndex queues ADD, UPDATE or DELETE actions, and rebuildIndex queues a REBUILD that clears
 * the queues, may clear the index, and then queues one ADD for every id it loads. In the second
 * mode, one loader per index, info type and number runs its own daemon thread that takes actions
 * from a MutexExecutionQueue and loads them through IndexCrawlMgr. The fields of the unused mode
 * stay null, and a null sharedQueue is what selects the first mode in the close, busy and
 * waitingTasks overrides.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.AsyncExecutor;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.GenericQueueWithIDBitMap;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.async.UniqueEntryQueue;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search12.queues.MutexExecutionQueue;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("rawtypes")
class ThreadedCrawlLoader extends AsyncExecutor<ThreadedCrawlLoader.LoadAction> implements AsyncHelper.ProvidesDeamonInfo, CrawlConfigListener
{
	private static final Logger log = LogMgr.getLogger(ThreadedCrawlLoader.class);

	/**
	 * ADD, DELETE and UPDATE carry ids; REBUILD, DUMMY and CLEAR are only created inside this
	 * class.
	 */
	private enum ActionType
	{
		ADD, DELETE, UPDATE, REBUILD, DUMMY, CLEAR;

		/**
		 * Maps the integer codes callers pass to modifyIndex: 1 becomes ADD, 4 becomes DELETE, and
		 * every other value, such as 2, 3 or 0, becomes UPDATE.
		 */
		public static ActionType oldToNew(int old)
		{
			switch (old)
			{
				case 1:
					return ADD;
				case 4:
					return DELETE;
				default: //2
					return UPDATE;
			}
		}

		/**
		 * Reverses oldToNew for the manager call in doPriorityAction; REBUILD, DUMMY and CLEAR
		 * would also give 2, but only ADD, DELETE and UPDATE reach that call.
		 */
		public static int newToOld(ActionType nev)
		{
			switch (nev)
			{
				case ADD:
					return 1;
				case DELETE:
					return 4;
				default: //2
					return 2;
			}
		}
	}

	/**
	 * Supplies the ids a rebuild reloads; doAction calls it inside an application context.
	 */
	public static interface RebuildIdsProvider
	{
		Collection<String> loadIds(AppContext ctx) throws Exception;
	}

	static class LoadAction
	{
		private static final String SOURCE = LoadAction.class.getName();

		private final ActionType type;
		private final Collection<String> itemIDS;
		/**
		 * An identity token: doAction compares it with == against lastClearForRebuildKey, never
		 * with equals.
		 */
		private final Object rebuildClearQueueKey;
		private final boolean rebuildClearsIndex;
		private final RebuildIdsProvider rebuildIdsProvider;

		/**
		 * The DUMMY action returned by deblockingAction, which doPriorityAction ignores.
		 */
		public LoadAction()
		{ //dummy
			this(ActionType.DUMMY, null, null, null, false, null);
		}

		public LoadAction(ActionType type)
		{
			this(type, null, null, null, false, null);
		}

		public LoadAction(ActionType type, String itemID)
		{
			this(type, itemID, null, null, false, null);
		}

		public LoadAction(ActionType type, Collection<String> itemIDS)
		{
			this(type, null, itemIDS, null, false, null);
		}

		public LoadAction(Object rebuildKey, boolean rebuildClearsIndex, RebuildIdsProvider rebuildIdsProvider)
		{
			this(ActionType.REBUILD, null, null, rebuildKey, rebuildClearsIndex, rebuildIdsProvider);
		}

		/**
		 * Every constructor ends here: a null type always throws, a REBUILD that clears the index
		 * needs a key, and ADD, DELETE and UPDATE need an id or an id collection.
		 */
		private LoadAction(ActionType type, String itemID, Collection<String> itemIDS, Object rebuildClearQueueKey, boolean rebuildClearsIndex,
				RebuildIdsProvider rebuildIdsProvider)
		{
			this.type = type;
			this.rebuildClearQueueKey = rebuildClearQueueKey;
			this.rebuildClearsIndex = rebuildClearsIndex;
			this.rebuildIdsProvider = rebuildIdsProvider;

			if (this.type == null)
			{
				String message = "type can not be null";
				log.logp(Level.SEVERE, SOURCE, SOURCE, "type can not be null, will throw exception");
				throw new IllegalArgumentException(message);
			}
			switch (this.type)
			{
				case REBUILD:
					if (this.rebuildClearsIndex && this.rebuildClearQueueKey == null)
					{
						String message = "in case of rebuild, rebuild key can not be null";
						log.logp(Level.SEVERE, SOURCE, SOURCE, "in case of rebuild, rebuild key can not be null, will throw exception");
						throw new IllegalArgumentException(message);
					}
					break;
				case DUMMY:
				case CLEAR:
					break;
				default:
					if (itemID == null && itemIDS == null)
					{
						String message = "in case of modification, item id(s) must be defined";
						log.logp(Level.SEVERE, SOURCE, SOURCE, "in case of modification, item id(s) must be defined, will throw exception");
						throw new IllegalArgumentException(message);
					}
					break;
			}
			// A given collection is kept as is; otherwise a new one-element list holds itemID, so
			// DUMMY, CLEAR and REBUILD actions end up with a list holding one null.
			if (itemIDS != null)
			{
				this.itemIDS = itemIDS;
			}
			else
			{
				this.itemIDS = new ArrayList<String>();
				this.itemIDS.add(itemID);
			}
		}

		@Override
		public String toString()
		{
			return "LoadAction [type=" + type + "]";
		}

		/**
		 * Only id-carrying actions can equal another, and then only when this action's ids contain
		 * all of the other's, whatever the other's type: an UPDATE of [a, b] equals an ADD of [a],
		 * while an ADD of [a] does not equal that UPDATE.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj instanceof LoadAction)
			{
				LoadAction other = (LoadAction) obj;

				if (type == ActionType.ADD || type == ActionType.DELETE || type == ActionType.UPDATE)
				{
					return itemIDS.containsAll(other.itemIDS);
				}
			}
			return false;
		}
	}

	/**
	 * Shared by every loader of both modes; each reports for duty here, and registerQueenMom hangs
	 * it under a parent QueenBee.
	 */
	@SuppressWarnings({ "unchecked" })
	private static final QueenBee myQueen = new QueenBee();

	static void registerQueenMom(QueenBee mom)
	{
		mom.reportForDuty(myQueen);
	}

	/**
	 * Delegates to the inherited lookup, keyed by the manager's name; the generator runs only when
	 * a new loader is needed, and it registers that loader with myQueen.
	 */
	protected static ThreadedCrawlLoader getOneStarted(final IndexCrawlBaseMgr crawlMgr, boolean force)
	{
		return getOneStarted(ThreadedCrawlLoader.class, crawlMgr.name, force, new AsyncExecutor.Generator<ThreadedCrawlLoader>()
		{
			public ThreadedCrawlLoader generate()
			{
				ThreadedCrawlLoader out = new ThreadedCrawlLoader(crawlMgr);
				myQueen.reportForDuty(out);
				return out;
			}

			public String toString()
			{
				return crawlMgr.name;
			}
		});
	}

	/**
	 * The loaders of the crawl managers that share one queue per information type (IndexCrawlMgr),
	 * by manager, type and number. Each runs on a daemon thread of its own that takes the type's
	 * load actions from the shared queue, which hands an id to one loader at a time.
	 */
	private static final Map<String, ThreadedCrawlLoader> sharedQueueLoaders = new ConcurrentHashMap<String, ThreadedCrawlLoader>();

	/**
	 * compute runs atomically per key, so concurrent callers for one key share one loader. A
	 * loader whose thread has ended is replaced by a new loader, because a Thread cannot be
	 * started twice; for index "docs" and number 2 the key is "docs-" + infoType + "-2".
	 */
	static ThreadedCrawlLoader getOneStarted(final IndexCrawlMgr indexCrawlMgr, final RFDataObjectTypeEnum infoType, int number,
			final MutexExecutionQueue sharedQueue)
	{
		return sharedQueueLoaders.compute(sharedQueueLoaderKey(indexCrawlMgr, infoType, number), (key, existing) -> {
			if (existing != null && existing.sharedQueueThread.isAlive())
			{
				return existing;
			}
			ThreadedCrawlLoader loader = new ThreadedCrawlLoader(indexCrawlMgr, infoType, sharedQueue, key);
			loader.sharedQueueThread.start();
			return loader;
		});
	}

	/**
	 * Returns null when none was created, and it can return a loader whose thread has already
	 * ended.
	 */
	static ThreadedCrawlLoader getExistingOneOrNull(IndexCrawlMgr indexCrawlMgr, RFDataObjectTypeEnum infoType, int number)
	{
		return sharedQueueLoaders.get(sharedQueueLoaderKey(indexCrawlMgr, infoType, number));
	}

	private static String sharedQueueLoaderKey(IndexCrawlMgr indexCrawlMgr, RFDataObjectTypeEnum infoType, int number)
	{
		return indexCrawlMgr.getIndexName() + "-" + infoType + "-" + number;
	}

	private final IndexCrawlMgr indexCrawlMgr;
	private final RFDataObjectTypeEnum infoType;
	private final MutexExecutionQueue sharedQueue;
	private final Thread sharedQueueThread;
	/**
	 * Set by asyncClose; read by the take loop and by the interruptor passed to
	 * loadDataAndQueueForWrite.
	 */
	private volatile boolean sharedQueueClosing = false;

	/**
	 * Shared-queue constructor: crawlMgr stays null, and the daemon thread is created but only
	 * started by getOneStarted.
	 */
	private ThreadedCrawlLoader(IndexCrawlMgr indexCrawlMgr, RFDataObjectTypeEnum infoType, MutexExecutionQueue sharedQueue, String name)
	{
		this.crawlMgr = null;
		this.indexCrawlMgr = indexCrawlMgr;
		this.infoType = infoType;
		this.sharedQueue = sharedQueue;
		this.sharedQueueThread = new Thread(this::runSharedQueue, ThreadedCrawlLoader.class.getName() + " " + name);
		this.sharedQueueThread.setDaemon(true);
	}

	/**
	 * The loader waits on its shared queue, which wakes it when an action is put; a loader that
	 * stopped is started anew by getOneStarted.
	 */
	void kickAwake()
	{
		// Only records activity with the executor; it neither signals nor starts the thread.
		activity();
	}

	/**
	 * Takes the type's load actions until closed: the ids are loaded and published to the index in
	 * an application context; ids the loader hands back (the data base failed) are put back after
	 * 5 seconds. An id stays locked in the queue until its action is done.
	 */
	private void runSharedQueue()
	{
		// Registration happens on the loader thread itself, and the outer finally reports off duty
		// on every exit path.
		myQueen.reportForDuty(this);
		try
		{
			while (!sharedQueueClosing)
			{
				final com.dorviza.webcenter.search12.loadactions.LoadAction action = sharedQueue.take();
				// A private copy of the taken ids, so the finally block releases exactly the set
				// this iteration locked.
				final Collection<String> ids = new ArrayList<String>(action.getItemIds());
				activity();
				try
				{
					Collection<String> idsToRetry = getContextProvider().execInContext(new ContextPoviderBean.InContextExec<Collection<String>>()
					{
						@Override
						public Collection<String> exec(AppContext ctx) throws Exception
						{
							// Each poll of the interruptor records activity and returns true once
							// closing, which lets a long load stop early.
							return indexCrawlMgr.loadDataAndQueueForWrite(ctx, infoType, ids, () -> {
								activity();
								return sharedQueueClosing;
							}, null);
						}
					});
					// Retried ids are put back after a 5 second pause with the same queue name and
					// rebuild flag; the put happens before the finally block releases the locks on
					// the original ids.
					if (idsToRetry != null && !idsToRetry.isEmpty())
					{
						Thread.sleep(5000);
						sharedQueue.put(new com.dorviza.webcenter.search12.loadactions.LoadAction(idsToRetry, action.queueName, action.isFullRebuild));
					}
				}
				catch (InterruptedException e)
				{
					// An interrupt from take, sleep or the load leaves the loop through the outer
					// catch; any other exception is logged, its ids are released, and the loop
					// goes on.
					throw e;
				}
				catch (Exception e)
				{
					log.log(Level.SEVERE, "Index Crawler - could not load " + infoType + " items into index " + indexCrawlMgr.getIndexName(), e);
				}
				finally
				{
					sharedQueue.releaseLock(ids);
				}
			}
		}
		catch (InterruptedException e)
		{
			log.log(Level.INFO, "stopped " + this);
		}
		finally
		{
			myQueen.reportOffDuty(this);
		}
	}

	@Override
	public void syncedClose() throws InterruptedException
	{
		// A null sharedQueue means the first mode, which the inherited executor closes.
		if (sharedQueue == null)
		{
			super.syncedClose();
			return;
		}
		// Interrupts the thread, then blocks until runSharedQueue has finished and reported off
		// duty.
		asyncClose();
		sharedQueueThread.join();
	}

	@Override
	public void asyncClose() throws InterruptedException
	{
		if (sharedQueue == null)
		{
			super.asyncClose();
			return;
		}
		// The flag is set before the interrupt, so an interrupt that lands outside a blocking call
		// still ends the loop at its next check.
		sharedQueueClosing = true;
		sharedQueueThread.interrupt();
	}

	@Override
	public boolean busy()
	{
		// In shared mode, the loader is busy only while its thread lives and the queue holds
		// entries.
		return sharedQueue == null ? super.busy() : sharedQueueThread.isAlive() && !sharedQueue.isEmpty();
	}

	@Override
	public long waitingTasks()
	{
		return sharedQueue == null ? super.waitingTasks() : sharedQueue.size();
	}

	private final IndexCrawlBaseMgr crawlMgr;
	/**
	 * Holds the key of the newest clearing rebuild; the initial object is never the key of any
	 * action.
	 */
	private volatile Object lastClearForRebuildKey = new Object();
	/**
	 * True from a clearing rebuildIndex call until its own REBUILD action runs; while it is true,
	 * id actions are dropped and running loads are interrupted.
	 */
	private volatile boolean pendingClearForRebuild = false;
	/**
	 * Makes setting the key, setting the flag and queueing the REBUILD one step against other
	 * rebuildIndex calls, so the last caller's key wins.
	 */
	private final Object rebuildGuard = new Object();

	/**
	 * Both beans are looked up on first use and then kept.
	 */
	private ContextPoviderBean cp = null;
	private CrawlSingleton singleton = null;

	private ThreadedCrawlLoader(IndexCrawlBaseMgr crawlMgr)
	{
		this.crawlMgr = crawlMgr;
		this.indexCrawlMgr = null;
		this.infoType = null;
		this.sharedQueue = null;
		this.sharedQueueThread = null;
	}

	@Override
	protected void doPriorityAction(final LoadAction action) throws Exception
	{
		// Dropped, not deferred: the rebuild that follows reloads every id anyway.
		if (pendingClearForRebuild)
		{
			return; //no more updates should be done until clear happens
		}

		switch (action.type)
		{
			case ADD:
			case DELETE:
			case UPDATE:
				// Loops until the manager returns null. A returned collection, even an empty one,
				// is processed again in a fresh context, and any exception other than an interrupt
				// waits 5 seconds and retries the same ids.
				Collection<String> idsToProcess = action.itemIDS;
				while (idsToProcess != null)
				{
					try
					{
						//this is inner class, so use final variable
						final Collection<String> idsToProcessFinal = idsToProcess;
						Collection<String> idsToRetryWithNewConnection = getContextProvider().execInContext(new ContextPoviderBean.InContextExec<Collection<String>>()
						{
							@Override
							public Collection<String> exec(AppContext ctx) throws Exception
							{
								return crawlMgr.loadDataAndQueueForWrite(ctx, idsToProcessFinal, ActionType.newToOld(action.type), new IndexCrawlBaseMgr.Interuptor()
								{
									@Override
									public boolean interupt()
									{
										activity();
										// Loading stops when a clearing rebuild is pending or the
										// executor no longer accepts new work.
										return pendingClearForRebuild || !acceptNew();
									}
								});
							}
						});

						if (idsToRetryWithNewConnection != null)
						{
							idsToProcess = idsToRetryWithNewConnection;
						}
						else
						{
							idsToProcess = null; //done
						}
					}
					catch (InterruptedException e)
					{
						throw e;
					}
					catch (Exception e)
					{
						log.log(Level.SEVERE, "Index Crawler - Could not initialize/release DB Connection. Indexing will retry after 5 seconds.", e);
						//sleep for 5 sec and retry
						Thread.sleep(5000);
					}
				}
				break;
			case CLEAR:
				crawlMgr.clearIndex();
				break;

			default:
				break;
		}
	}

	@Override
	protected void doAction(LoadAction action) throws Exception
	{
		if (action.type == ActionType.REBUILD)
		{ //only rebuild has own thread of execution
			if (action.rebuildClearQueueKey != null)
			{
				// Trace: rebuildIndex sets the last key to K and the pending flag to true, and
				// queues REBUILD(K). When it runs, K equals the last key, so the flag turns false
				// and the rebuild proceeds. If a later call had set the key to K2, K's action sets
				// the flag to true and does nothing, and REBUILD(K2) resets the flag later. A null
				// key leaves the flag unchanged.
				pendingClearForRebuild = action.rebuildClearQueueKey != lastClearForRebuildKey;
			}

			if (!pendingClearForRebuild)
			{ //do not start multiple time. also if a rebuild is pending no need to pile up the queue, still wait for all to finish
				// Clears both queues again, dropping actions queued between rebuildIndex and now.
				if (action.rebuildClearQueueKey != null)
				{
					//only if this is the last possible rebuild (rebuild together with queue clear) then clear index and clear queue
					clearPiorityQueue();
					clearStandardQueue();
				}
				if (action.rebuildClearsIndex)
				{
					// CLEAR goes to the priority queue, where doPriorityAction calls
					// crawlMgr.clearIndex.
					queueWithPriority(new LoadAction(ActionType.CLEAR));
				}
				Collection<String> toRebuild = getContextProvider().execInContext(new ContextPoviderBean.InContextExec<Collection<String>>()
				{
					@Override
					public Collection<String> exec(AppContext ctx) throws Exception
					{
						if (action.rebuildIdsProvider != null)
						{
							return action.rebuildIdsProvider.loadIds(ctx);
						}
						else
						{
							return Collections.emptyList();
						}
					}
				});

				// All rebuild ids go into one ADD action; without a provider that action holds an
				// empty list.
				queue(new LoadAction(ActionType.ADD, toRebuild));
			}
		}
		else
		{
			doPriorityAction(action);
		}
	}

	/**
	 * The code goes through oldToNew, so any code besides 1 and 4 queues an UPDATE; the result is
	 * whatever queue returns.
	 */
	public boolean modifyIndex(String id, int indexAction) throws InterruptedException
	{
		return queue(new LoadAction(ActionType.oldToNew(indexAction), id));
	}

	public boolean modifyIndex(Collection<String> ids, int indexAction) throws InterruptedException
	{
		return queue(new LoadAction(ActionType.oldToNew(indexAction), ids));
	}

	public boolean rebuildIndex()
	{
		return rebuildIndex(true, true, new RebuildIdsProvider()
		{
			@Override
			public Collection<String> loadIds(AppContext ctx) throws Exception
			{
				return crawlMgr.retrieveIndexDocuments(ctx);
			}
		});
	}

	public boolean rebuildIndex(boolean doClearQueue, boolean doClearIndex, RebuildIdsProvider rebuildIdsProvider)
	{
		// Clearing the index forces a queue clear, since queued changes would be lost anyway.
		if (doClearIndex)
		{
			doClearQueue = true; //clear queue if index will be cleared
		}

		try
		{
			if (doClearQueue)
			{
				clearPiorityQueue(); //no query needed to be processed during re-index
				clearStandardQueue(); //no query needed to be processed during re-index
			}
			synchronized (rebuildGuard)
			{ //no possibility for multiple re-build actions to get queued at the same time
				//or one set to true and one set to false, only ONE rebuild will win
				if (doClearQueue)
				{
					//rebuild queue will be filled with all documents
					Object clearForRebuildKey = new Object();
					lastClearForRebuildKey = clearForRebuildKey;
					pendingClearForRebuild = true;
					return queue(new LoadAction(clearForRebuildKey, doClearIndex, rebuildIdsProvider));
				}
				else
				{
					// A rebuild without a key leaves the pending flag and the last key as they
					// are.
					return queue(new LoadAction(null, false, rebuildIdsProvider)); //set rebuild without any key (msg type is required)
				}
			}
		}
		catch (InterruptedException e)
		{
			// The interrupt status is restored for the caller, and false is returned.
			log.log(Level.SEVERE, "Failed to trigger rebuild " + crawlMgr.name, e);
			Thread.currentThread().interrupt();
		}
		return false;
	}

	@Override
	protected LoadAction deblockingAction()
	{
		// Empties both queues and returns a DUMMY, which doPriorityAction passes over in its
		// default case.
		clearPiorityQueue();
		clearStandardQueue();
		return new LoadAction();
	}

	@Override
	public String toString()
	{
		// Chooses the mode by crawlMgr, which is null only for shared-queue loaders.
		return ThreadedCrawlLoader.class.getName() + " name: " + (crawlMgr != null ? crawlMgr.name : indexCrawlMgr.getIndexName() + " " + infoType);
	}

	@Override
	protected Queue<LoadAction> createPriorityQueue(int size)
	{
		// The size argument is not used; the queue is unbounded.
		return new UniqueEntryQueue<LoadAction>(new LinkedList<LoadAction>());
	}

	@Override
	protected BlockingQueue<LoadAction> createStandardQueue(int size)
	{
		// The filter marks ADD, UPDATE and DELETE as id actions and exposes their ids, and wrap
		// builds an UPDATE from a collection the queue hands back.
		return new GenericQueueWithIDBitMap<LoadAction>(new GenericQueueWithIDBitMap.Filter<LoadAction>()
		{
			@Override
			public boolean isIDAction(LoadAction action)
			{
				return action.type == ActionType.ADD || action.type == ActionType.UPDATE || action.type == ActionType.DELETE;
			}

			@Override
			public Collection<String> idCollection(LoadAction action)
			{
				return action.itemIDS;
			}

			@Override
			public LoadAction wrap(Collection<String> collection)
			{
				return new LoadAction(ActionType.UPDATE, collection);
			}
		}, LoadAction.class);
	}

	private ContextPoviderBean getContextProvider()
	{
		if (this.cp == null)
		{
			this.cp = LocalBeanFinder.find(ContextPoviderBean.class, 10, 10000, false);
		}
		return cp;
	}

	private CrawlSingleton getCrawlSingleton()
	{
		if (this.singleton == null)
		{
			this.singleton = LocalBeanFinder.find(CrawlSingleton.class, 10, 10000, false);
		}
		return singleton;
	}

	@Override
	protected boolean recover(Exception e) throws Exception
	{
		// Every exception is reported as recovered, so the loader keeps running.
		return true; //always recover
	}

	@Override
	public boolean isDeamon()
	{
		return true;
	}

	@Override
	public void newCrawlConfig(IndexCrawlConfig config)
	{
		// Only a disabled config has an effect: it shuts the loader down.
		if (!config.isEnabled())
		{
			shutDown();
		}
	}

	@Override
	protected void safeEnd() throws Exception
	{
		// Undoes both registrations: myQueen's duty entry and the config listener that
		// beforeIteration adds.
		myQueen.reportOffDuty(this);
		getCrawlSingleton().removeCrawlConfigListener(this);
	}

	@Override
	protected void beforeIteration()
	{
		getCrawlSingleton().addCrawlConfigListener(this);
	}
}
