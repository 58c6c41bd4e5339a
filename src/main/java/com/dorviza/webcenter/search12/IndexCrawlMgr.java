/*
 * Keeps one named search index filled by turning requests to index ids into load actions on one
 * shared queue per supported info type, then waking that type's threaded crawl loaders. A loading
 * batch takes the index, loads its ids through CrawlLoaderAPI and publishes each result into this
 * index and into every dependent manager's index. Dependent managers record each nested update
 * together with the current batch epoch. When a batch ends, it requeues any of its items whose
 * nested project ids were updated while it ran. Full or selective rebuilds can clear the queues,
 * stop the loaders and recreate the index, and crawl config changes adjust batch size and loader
 * counts.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.Bee;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.CrawlLoaderAPI;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngine;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.transactionlog.IndexTransactionLogDB;
import com.dorviza.webcenter.search12.loadactions.LoadAction;
import com.dorviza.webcenter.search12.queues.MutexExecutionQueue;
import com.dorviza.webcenter.search12.queues.MutexExecutionQueueBuilder;
import com.dorviza.webcenter.search12.rebuildidlambdas.InfoTypeToRebuildIdsBuilder;
import com.dorviza.webcenter.search12.rebuildidlambdas.RebuildIdsProvider;
import com.dorviza.webcenter.src.search.CrawlPriority;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

final class IndexCrawlMgr implements Bee,
                                     CrawlConfigListener
{

  public static final Logger logger = LogMgr.getLogger(IndexCrawlMgr.class);

  /**
   * Polled through the load callbacks; returning true asks the crawl loader to stop the current
   * load.
   */
  public interface Interuptor
  {
    public boolean interupt();
  }

  /**
   * Called once after each item has been published to the index and to any dependent indexes.
   */
  public interface ProgressFeedback
  {
    public void oneDone();
  }

  /**
   * Records that a nested id was updated in this index while at least one batch was loading; epoch
   * is the value of batchEpoch at that moment, compared against each batch's own epoch.
   */
  public record ProjectUpdate(String projectId,
                              long epoch)
  {
  }

  /**
   * Set only while loaders are being stopped and the index recreated; modifyIndex reads it without
   * a lock and rejects new work while it is true, so nothing is queued for an index that is about
   * to be rebuilt.
   */
  private volatile boolean isClearing = false;

  private final String indexName;
  private final List<RFDataObjectTypeEnum> supportedInfoTypes;
  /**
   * Holds exactly the types given to the constructor, so every lookup by info type expects one of
   * the supported types.
   */
  private final Map<RFDataObjectTypeEnum, MutexExecutionQueue> infoTypeToSharedQueueMap;

  private final IndexAccessWrapper index;
  private final InfoTypeToRebuildIdsBuilder infoTypeToRebuildIdsBuilder;
  private final QueenBee queenBee;
  /**
   * Managers whose indexes hold nested copies of this index's items; publish forwards every
   * published item to each of them.
   */
  private final ArrayList<IndexCrawlMgr> dependentIndexes = new ArrayList<>();

  /**
   * Filled by updateNested while batches run and pruned by requeueItemsAffectedByConcurrentUpdates
   * once no active batch can still need an entry.
   */
  private final ConcurrentLinkedQueue<ProjectUpdate> projectUpdatesDuringLoad = new ConcurrentLinkedQueue<>();
  /**
   * Epochs of the batches currently inside loadDataAndQueueForWrite; an empty queue means
   * updateNested need not record anything.
   */
  private final ConcurrentLinkedQueue<Long> ongoingThreads = new ConcurrentLinkedQueue<>();
  /**
   * Incremented once per batch, so every batch gets a distinct, increasing epoch starting at 1.
   */
  private final AtomicLong batchEpoch = new AtomicLong(0);

  private CrawlSingleton crawlSingleton;
  private IndexCrawlConfig indexCrawlConfig;

  public IndexCrawlMgr(String indexName,
                       List<RFDataObjectTypeEnum> supportedInfoTypes,
                       QueenBee queenBee) throws Exception
  {

    this.indexName = indexName;
    this.supportedInfoTypes = supportedInfoTypes;
    this.queenBee = queenBee;
    // The listener is registered before the queues and the rebuild-ids builder exist, which is why
    // newCrawlConfig tolerates a null builder.
    this.crawlSingleton = getCrawlSingleton();
    this.crawlSingleton.addCrawlConfigListener(this);
    // Must be read before the queues are built because buildSharedQueueForInstancesOfSameInfoType
    // takes its batch size from this config.
    this.indexCrawlConfig = crawlSingleton.getCurrentSetting();

    this.infoTypeToSharedQueueMap = new HashMap<>();
    for (RFDataObjectTypeEnum supportedInfoType : supportedInfoTypes) {
      this.infoTypeToSharedQueueMap.put(supportedInfoType,
                                        buildSharedQueueForInstancesOfSameInfoType(supportedInfoType));
    }

    this.infoTypeToRebuildIdsBuilder = new InfoTypeToRebuildIdsBuilder(supportedInfoTypes,
                                                                  crawlSingleton.getCurrentSetting());

    SearchEngine searchEngine = SearchEngineUtils.getEngine();
    this.index = new IndexAccessWrapper(searchEngine.getSearchEngineIndex(indexName));

    // Registration with the queen bee lets it poll waitingTasks and the queue sizes; finalize
    // reports off duty again.
    queenBee.reportForDuty(this);
  }


  public void addDependentCrawlMgr(IndexCrawlMgr indexCrawlMgr) {
    dependentIndexes.add(indexCrawlMgr);
  }


  /**
   * Uses the configured batch size, or the default when no config is present yet; newCrawlConfig
   * can later change it through setPreferredIdCollectionPollSize.
   */
  private MutexExecutionQueue buildSharedQueueForInstancesOfSameInfoType(RFDataObjectTypeEnum infoType) {
    Integer foundBatchSize = (this.indexCrawlConfig != null ? this.indexCrawlConfig.getBatchSize()
                                                            : IndexCrawlConfig.DEFAULT_BATCH_SIZE);

    return MutexExecutionQueueBuilder.buildMutexExecutionQueueForLoadActions("CrawlLoader Master Queue "
                                                                             + infoType.toString(),
                                                                             foundBatchSize);
  }

  public String getIndexName() {
    return indexName;
  }

  public List<RFDataObjectTypeEnum> getSupportedInfoTypes() {
    return supportedInfoTypes;
  }

  /**
   * Runs one batch: holds a usage count on the index for the whole load so it is not closed
   * underneath, registers a fresh epoch, and collects for every published id the nested project
   * ids it carries. Returns whatever ids the loader reports as needing a retry.
   */
  protected Collection<String> loadDataAndQueueForWrite(final AppContext ctx,
                                                        final RFDataObjectTypeEnum infoType,
                                                        Collection<String> ids,
                                                        final Interuptor interuptor,
                                                        @Nullable final ProgressFeedback feedback) throws InterruptedException
  {
    try {
      index.take();

      long myEpoch = batchEpoch.incrementAndGet();
      ongoingThreads.add(myEpoch);
      Map<String, Set<String>> batchItemToProjects = new HashMap<>();

      // Closed by try-with-resources before the inner finally removes the epoch, so the epoch
      // stays registered while the requeue check runs.
      try (CrawlLoaderAPI crawlLoaderAPI = CrawlLoaderAPI.create(infoType,
                                                                 indexCrawlConfig)) {

        CrawlLoaderAPI.LoadCallbacks crawLoaderAPICallbacks = buildCrawlLoaderAPICallbacks(infoType,
                                                                                           interuptor,
                                                                                           feedback,
                                                                                           batchItemToProjects);

        Collection<String> idsToRetry = crawlLoaderAPI.load(ctx,
                                                            ids,
                                                            crawLoaderAPICallbacks);
        // Pass the batch mapping so requeue only affects items from this batch
        requeueItemsAffectedByConcurrentUpdates(myEpoch, infoType, batchItemToProjects);

        return idsToRetry;
      } finally {
        // Removing the epoch even when loading fails keeps a failed batch from holding back
        // pruning of projectUpdatesDuringLoad forever.
        this.ongoingThreads.remove(myEpoch);
      }
    } finally {
      try {
        // Drops the usage count taken at the start; when it reaches zero the wrapper closes the
        // underlying index. A failure here is only logged so it cannot hide the batch result.
        index.release();
      } catch (Exception e) {
        logger.log(Level.WARNING,
                   "Could not close index writer.",
                   e
        );
      }
    }
  }

  /**
   * Requeue items that were affected by concurrent project updates
   * @param batchDocToProjects mapping of doc IDs to their affected projects for this specific batch
   */
  public void requeueItemsAffectedByConcurrentUpdates(long myEpoch, RFDataObjectTypeEnum infoType,
                                                       Map<String, Set<String>> batchDocToProjects) throws InterruptedException {
    /*
    Collect all the project ids
    that were updated since this batch started
     */
    Set<String> projectsUpdatedDuringBatch = new HashSet<>();
    // An update counts for this batch when it was recorded at or after the batch's epoch. Example:
    // batch A has epoch 5 and batch B epoch 6; an update recorded while the counter was 6 matches
    // both, one recorded at 4 matches neither.
    for (ProjectUpdate update : projectUpdatesDuringLoad) {
      if (update.epoch() >= myEpoch) {
        projectsUpdatedDuringBatch.add(update.projectId());
      }
    }

    // Finds the oldest other batch still running, since updates at or after its epoch may still
    // match its items.
    long oldestActiveEpoch = Long.MAX_VALUE;
    for (Long epoch : ongoingThreads) {
      if (epoch != myEpoch && epoch < oldestActiveEpoch) {
        oldestActiveEpoch = epoch;
      }
    }

    // Example: other active epochs {5, 8} and myEpoch 7 give a cutoff of 5, so only updates with
    // epoch below 5 are dropped. With no other active batch the cutoff is myEpoch itself, so
    // updates recorded at epoch 7 survive until a later batch prunes them.
    long finalOldestActiveEpoch = oldestActiveEpoch != Long.MAX_VALUE ? oldestActiveEpoch : myEpoch;
    projectUpdatesDuringLoad.removeIf(
        update -> update.epoch < finalOldestActiveEpoch
    );

    if (!projectsUpdatedDuringBatch.isEmpty()) {
      List<String> idsToRequeue = new ArrayList<>();
      // A document is requeued once as soon as any one of its nested project ids matches an
      // updated id; the break avoids adding the same id twice.
      for (Map.Entry<String, Set<String>> entry : batchDocToProjects.entrySet()) {
        for (String projectId : entry.getValue()) {
          if (projectsUpdatedDuringBatch.contains(projectId)) {
            idsToRequeue.add(entry.getKey());
            break;
          }
        }
      }

      if (!idsToRequeue.isEmpty()) {
        logger.log(Level.FINER, "Requeuing {0} documents due to concurrent project updates", idsToRequeue.size());
        // Goes through modifyIndex, so the requeue is silently dropped if the index is clearing or
        // crawling is disabled for this type.
        modifyIndex(infoType, idsToRequeue, CrawlPriority.DEFAULT);
      }
    }
  }

  /**
   * Builds the callbacks through which CrawlLoaderAPI reports each loaded item; they share the
   * batch's interrupt check, progress hook and id-to-projects map.
   */
  private CrawlLoaderAPI.LoadCallbacks buildCrawlLoaderAPICallbacks(final RFDataObjectTypeEnum infoType,
                                                                    final Interuptor interuptor,
                                                                    final ProgressFeedback feedback,
                                                                    final Map<String, Set<String>> batchItemToProjects) {
    return new CrawlLoaderAPI.LoadCallbacks()
    {

      @Override
      public boolean getShouldStop()
      {
        return interuptor.interupt();
      }

      @Override
      public void publish(String id,
                          IndexableItem[] data) throws InterruptedException
      {
        try {
          // Opened on every publish under the wrapper lock; the batch's earlier take keeps the
          // usage count above zero so the index is not closed between publishes.
          index.open();
          index.update(infoType.toTypedId(id),
                       data);

          // Null data still updates the index and is still forwarded to dependents, but records no
          // projects, so such an id can never be requeued by the concurrency check.
          if (data != null) {
            Set<String> projectIds = new HashSet<>();
            for (IndexableItem item : data) {
              // Both current and higher-version nested project ids are collected, so an update to
              // either kind causes the requeue.
              projectIds.addAll(item.getNestedProjectIds());
              projectIds.addAll(item.getNestedProjectHigherVersionIds());
            }
            batchItemToProjects.put(id, projectIds);
          }

          if (!dependentIndexes.isEmpty()) {
            for (IndexCrawlMgr dependentCrawlMgr : dependentIndexes) {
              // The typed id is passed, and the dependent manager records that same string as a
              // ProjectUpdate if it has batches running.
              dependentCrawlMgr.updateNested(infoType.toTypedId(id), data);
            }
          }

        } catch (IOException e) {
          // Wrapped because the callback signature only allows InterruptedException; the progress
          // callback is then skipped for the failed item.
          throw new RuntimeException("Could not publish.",
                                     e);
        }
        if (feedback != null) {
          feedback.oneDone();
        }
      }

    };
  }
  /**
   * Called by a parent manager's publish. Only records the update when this manager has a batch in
   * flight, since with no active batch there is nobody to requeue for.
   */
  public void updateNested(String id, IndexableItem[] data) throws IOException {
    index.open();
    index.updateNested(id, data);
    if (!ongoingThreads.isEmpty()) {
      // Stamped with the current epoch counter, not a new one; this is what lets batches whose
      // epoch is at most this value see the update.
      projectUpdatesDuringLoad.add(new ProjectUpdate(id, this.batchEpoch.get()));
    }
  }

  /**
   * With overwrite false the existing on-disk index is opened and kicked inside its own
   * take/release pair; with overwrite true everything is cleared and a full rebuild is queued.
   */
  protected void initOpen(boolean overwrite) throws IOException
  {
    if (!overwrite) {
      try {
        try {
          index.take();
          index.open();
          index.kick();
        } catch (InterruptedException | ClosedByInterruptException e) {
          logger.log(Level.SEVERE,
                     "Unexpected exception",
                     e);
        } finally {
          index.release();
        }

      } catch (Exception e) {
        // Any other failure leaves the index unopened; the message tells operators that a partial
        // rebuild is needed once the cause is fixed.
        logger.log(Level.SEVERE,
                   "WebCenter could not open the search index for "
                   + indexName
                   + " from disk. "
                   + "Searching on this index will not work while this issue persists "
                   + "and new data will not be updated in the index. "
                   + "A partial rebuild (to index information that changed while "
                   + "the index was not accessible) will be needed to get accurate Search Results in WebCenter "
                   + "once the cause is fixed.",
                   e
        );
      }
    } else {
      completeIndexClean();
    }
  }

  /**
   * The three selective recrawl methods differ only in how the rebuild-ids map is built; the flags
   * decide whether queues and index are cleared before requeuing.
   */
  protected void selectiveRecrawlEverything(boolean doCleanQueue,
                                            boolean doCleanIndex) throws IOException {
    Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap =
        infoTypeToRebuildIdsBuilder.buildInfoTypeToFullRebuildIdsMap(false);

    completeIndexClean(doCleanQueue, doCleanIndex, infoTypeToRebuildIdsMap);
  }

  protected void selectiveRecrawlModified(boolean doCleanQueue,
                                          boolean doCleanIndex,
                                          long modifiedStart,
                                          long modifiedEnd,
                                          boolean modifiedIncludeDeleted) throws IOException {
    Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap =
        infoTypeToRebuildIdsBuilder.buildInfoTypeToModifiedRebuildIdsMap(modifiedStart,
                                                                         modifiedEnd,
                                                                         modifiedIncludeDeleted);

    completeIndexClean(doCleanQueue, doCleanIndex, infoTypeToRebuildIdsMap);
  }

  protected void selectiveRecrawlIds(boolean doCleanQueue,
                                     boolean doCleanIndex,
                                     Collection<String> ids) throws IOException {
    Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap =
        infoTypeToRebuildIdsBuilder.buildInfoTypeToSelectiveRebuildsIdsMap(ids);

    completeIndexClean(doCleanQueue, doCleanIndex, infoTypeToRebuildIdsMap);
  }

  protected void selectiveRecrawlTransactionLogIds(long fromTime) throws IOException {
    Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap =
        infoTypeToRebuildIdsBuilder.buildInfoTypeToTransactionLogIdsMap(fromTime);

    // Replaying the transaction log never clears queues or the index, it only requeues the logged
    // ids.
    completeIndexClean(false, false, infoTypeToRebuildIdsMap);
  }

  public boolean modifyIndex(final RFDataObjectTypeEnum type,
                             final String id,
                             final CrawlPriority priority) throws InterruptedException
  {
    return this.modifyIndex(type,
                            Collections.singletonList(id),
                            priority);
  }

  /**
   * Returns false when the work was not queued, either because the index is being cleared or
   * crawling is disabled for this type under the current config.
   */
  public boolean modifyIndex(final RFDataObjectTypeEnum infoType,
                             final Collection<String> ids,
                             final CrawlPriority priority)
      throws InterruptedException
  {
    if (this.isClearing) {
      return false;
    }

    if (!infoType.isCrawlingEnabled(indexCrawlConfig)) {
      return false;
    }

    // Chooses a queue by batch size: 99 ids go to SMALLTASKS while 100 or more go to LARGETASKS;
    // the low-priority very large recrawl priority overrides both.
    String crawlQueueName = ids.size() < 100 ? CrawlQueueNames.SMALLTASKS : CrawlQueueNames.LARGETASKS;

    if (priority == CrawlPriority.VERY_LARGE_RECRAWL_LOW_PRIORITY) {
      crawlQueueName = CrawlQueueNames.LARGE_REBUILD_BY_CONFIG_CHANGES;
    }

    LoadAction loadAction = new LoadAction(ids, crawlQueueName);
    putActionOnQueueAndKickAwake(infoType, loadAction);

    return true;
  }

  /**
   * Logs the action to the transaction log when the feature flag is on, puts it on the type's
   * shared queue, then wakes every loader slot for that type.
   */
  private void putActionOnQueueAndKickAwake(RFDataObjectTypeEnum type, LoadAction action) throws InterruptedException {
    if (ProfileDefaultFeatureFlags.ALLOW_INDEX_TRANSACTION_LOGGING.value()) {
      // A full rebuild is logged as a single rebuild record rather than one entry per id.
      if (action.isFullRebuild) {
        EjbSetup.withContextNoReturn(ctx -> {
                    new IndexTransactionLogDB().updateOrInsertFullRebuild(ctx);
                  });
      } else {
        IndexModifierScheduler.getInstance().addItemsToQueue(type, action.getItemIds());
      }
    }

    MutexExecutionQueue sharedQueue = infoTypeToSharedQueueMap.get(type);

    // Queued before waking the loaders so a woken loader finds the action.
    sharedQueue.put(action);

    Integer amountLoadersPerType = getAmountIndexCrawlLoadersOfType(type);
    // Loader slots are numbered 0 to count minus 1; with no config the count is 1, so only slot 0
    // is started.
    for (int number = 0; number < amountLoadersPerType; ++number) {
      ThreadedCrawlLoader.getOneStarted(this, type, number, sharedQueue).kickAwake();
    }
  }

  /**
   * Full clean used for an overwrite open: clears both queues and index, then queues every
   * supported type for a full rebuild.
   */
  private void completeIndexClean() throws IOException {
    Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap =
        infoTypeToRebuildIdsBuilder.buildInfoTypeToFullRebuildIdsMap(true);

    completeIndexClean(true, true, infoTypeToRebuildIdsMap);
  }

  /**
   * Synchronized so two rebuild requests cannot interleave clearing, loader shutdown, index
   * recreation and requeuing. The order matters: loaders are stopped before the index is
   * recreated, and new work is queued only afterwards.
   */
  private synchronized void completeIndexClean(boolean doCleanQueue,
                                               boolean doCleanIndex,
                                               Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsProviderMap) throws IOException
  {
    if (doCleanQueue) {
      clearAllSharedQueues();
    }

    // Clearing only the queue still stops the loaders so none keeps working on an action taken
    // before the clear.
    if (doCleanIndex || doCleanQueue) {
      clearAndStopThreadedCrawlLoaders(doCleanIndex);
    }

    for (RFDataObjectTypeEnum infoType : supportedInfoTypes) {
      // Types missing from the provider map are not requeued, which is how a selective rebuild
      // limits itself to some types.
      if (infoTypeToRebuildIdsProviderMap.containsKey(infoType)) {
        requeueAllItemsOfInfoType(infoType, infoTypeToRebuildIdsProviderMap.get(infoType));
      }
    }
  }

  private void clearAllSharedQueues() {
    infoTypeToSharedQueueMap.forEach((key, value) -> {
      value.clear();
    });
  }

  /**
   * Stops each loader slot using syncedClose; an exception for one type is logged and the
   * remaining types are still stopped.
   */
  private void clearAndStopThreadedCrawlLoaders(boolean doCleanIndex) throws IOException {
    if (doCleanIndex) {
      this.isClearing = true;
    }

    try {
      for (RFDataObjectTypeEnum infoType : supportedInfoTypes) {
        try {
          Integer amountLoadersPerType = getAmountIndexCrawlLoadersOfType(infoType);
          for (int number = 0; number < amountLoadersPerType; ++number) {
            ThreadedCrawlLoader existingInstance = ThreadedCrawlLoader.getExistingOneOrNull(this, infoType, number);
            if (existingInstance != null) {
              existingInstance.syncedClose();
            }
          }
        } catch (Exception e) {
          logger.log(Level.SEVERE, "error while cleaning: stopping load queue", e);
        }
      }

      if (doCleanIndex) {
        // Only recreated after the loaders are stopped, and isClearing stays true until this
        // finishes, so modifyIndex rejects work meanwhile.
        index.recreate();
      }
    } finally {
      // Reset in finally so a failed recreate does not leave the manager refusing all further
      // modifyIndex calls.
      if (doCleanIndex) {
        this.isClearing = false;
      }
    }
  }

  /**
   * Closes only the slots that the new config no longer has, without waiting. Example: going from
   * 4 loaders to 2 closes slots 3 and then 2; if the new count is equal or larger, nothing is
   * closed.
   */
  private void stopThreadedCrawlLoadersNoWait(IndexCrawlConfig previousIndexCrawlConfig,
                                              IndexCrawlConfig nextIndexCrawlConfig)
  {
    for (RFDataObjectTypeEnum infoType : supportedInfoTypes) {
      try {
        int from = previousIndexCrawlConfig.getAmountCrawlLoadersForInfoType(infoType);
        int to = nextIndexCrawlConfig.getAmountCrawlLoadersForInfoType(infoType);
        for (int number = (from - 1); number > (to - 1); --number) {
          logger.log(Level.INFO, "stopping crawl loader "
                                 + number
                                 + " of type "
                                 + infoType
                                 + " as index crawl config changed");
          ThreadedCrawlLoader existingInstance = ThreadedCrawlLoader.getExistingOneOrNull(this, infoType, number);
          if (existingInstance != null) {
            existingInstance.asyncClose();
          }
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, "error while cleaning: stopping load queue", e);
      }
    }
  }

  /**
   * Failures while resolving ids or queuing are logged so the remaining types in
   * completeIndexClean are still requeued.
   */
  private void requeueAllItemsOfInfoType(RFDataObjectTypeEnum infoType,
                                         RebuildIdsProvider rebuildIdsProvider)
  {
    try {
      LoadAction updateAction = loadIdsAndCreateLoadAction(rebuildIdsProvider);

      // Bypasses modifyIndex, so rebuild work is queued regardless of isClearing and per-type
      // crawling settings.
      putActionOnQueueAndKickAwake(infoType, updateAction);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Unexpected exception", e);
    }
  }

  /**
   * Resolves the ids inside an application context obtained from the context provider bean and
   * wraps them in a REBUILDQUEUE action carrying the provider's full-rebuild flag, which
   * putActionOnQueueAndKickAwake uses for transaction logging.
   */
  private LoadAction loadIdsAndCreateLoadAction(final RebuildIdsProvider rebuildIdsProvider) throws Exception
  {
    ContextPoviderBean cp = LocalBeanFinder.find(ContextPoviderBean.class,10,10000,false);
    Collection<String> allIdsResolved = cp.execInContext(new ContextPoviderBean.InContextExec<Collection<String>>()
    {
      @Override
      public Collection<String> exec(AppContext ctx) throws Exception
      {
        if (rebuildIdsProvider != null) {
          return rebuildIdsProvider.loadIds(ctx);
        }
        return Collections.emptyList();
      }
    });

    return new LoadAction(allIdsResolved, CrawlQueueNames.REBUILDQUEUE, rebuildIdsProvider.isFullRebuild());
  }

  @Override
  protected void finalize() throws Throwable
  {
    // Undoes the two registrations made by the constructor.
    queenBee.reportOffDuty(this);
    getCrawlSingleton().removeCrawlConfigListener(this);
    super.finalize();
  }

  /**
   * Always reports idle and the lowest possible last-activity value; the queen bee only learns
   * about pending work through waitingTasks.
   */
  @Override
  public boolean busy()
  {
    return false;
  }

  @Override
  public long lastActivity()
  {
    return Long.MIN_VALUE;
  }

  @Override
  public long waitingTasks()
  {
    return getTotalQueueSize();
  }

  /**
   * Sums pending actions over all per-type shared queues.
   */
  @Override
  public long getTotalQueueSize()
  {
    long total = 0;
    for (MutexExecutionQueue sharedQueue : infoTypeToSharedQueueMap.values()) {
      total += sharedQueue.size();
    }
    return total;
  }

  @Override
  public HashMap<String, Long> getIndividualQueueSizes()
  {
    // Keys are "IndexCrawlMgr-" followed by the info type, one per supported type.
    HashMap<String, Long> infoTypeToQueueSizesMap = new HashMap<>();

    infoTypeToSharedQueueMap.forEach((infoType, sharedQueue) -> {
      var readableName = "IndexCrawlMgr-" + infoType;

      infoTypeToQueueSizesMap.put(readableName, (long) sharedQueue.size());
    });

    return infoTypeToQueueSizesMap;
  }

  @Override
  public void newCrawlConfig(IndexCrawlConfig nextIndexCrawlConfig)
  {
    // The previous config is kept so the number of loaders to stop can be computed from the old
    // and new loader counts.
    IndexCrawlConfig previousIndexCrawlConfig = indexCrawlConfig;

    // The manager registers as listener before this final field is assigned in the constructor, so
    // a config arriving during construction sees it null and is ignored.
    if (infoTypeToRebuildIdsBuilder == null) {
      /*
            Can happen during startup
       */
      return;
    }

    infoTypeToRebuildIdsBuilder.setIndexCrawlConfig(nextIndexCrawlConfig);

    // A batch size set through system properties takes precedence over the crawl config, so the
    // queues are only resized when none is set there.
    if (!MutexExecutionQueueBuilder.hasBatchSizeInSystemProperties()) {
      updateSharedQueueBatchSize(nextIndexCrawlConfig.getBatchSize());
    }

    // Disabling crawling stops every loader by comparing against a zero-thread config; otherwise
    // only surplus loaders are stopped.
    if (indexCrawlConfig.isEnabled() && !nextIndexCrawlConfig.isEnabled()) {
      /*
        Stop all crawl loaders
       */
      stopThreadedCrawlLoadersNoWait(previousIndexCrawlConfig, IndexCrawlConfig.makeWithZeroActiveThreads());
    } else {
      /*
        Stop extra crawl loaders
       */
      stopThreadedCrawlLoadersNoWait(previousIndexCrawlConfig, nextIndexCrawlConfig);
    }

    // Assigned last, so modifyIndex and loader counts keep using the previous config until the
    // loaders have been asked to stop.
    indexCrawlConfig = nextIndexCrawlConfig;
  }

  private void updateSharedQueueBatchSize(Integer newBatchSize)
  {
    for (RFDataObjectTypeEnum supportedInfoType : supportedInfoTypes) {
      MutexExecutionQueue foundQueue = infoTypeToSharedQueueMap.get(supportedInfoType);
      foundQueue.setPreferredIdCollectionPollSize(newBatchSize);
    }
  }

  /**
   * Looks the singleton up once and reuses it; finalize calls this again to remove the listener.
   */
  private CrawlSingleton getCrawlSingleton() {
    if (crawlSingleton == null) {
      logger.log(Level.INFO, "Getting CrawlSingleton through bean lookup");
      crawlSingleton = LocalBeanFinder.find(CrawlSingleton.class, 10, 10000, false);
    }
    else {
      logger.log(Level.INFO, "CrawlSingleton already initialized");
    }

    return crawlSingleton;
  }

  private Integer getAmountIndexCrawlLoadersOfType(RFDataObjectTypeEnum infoType) {
    if (indexCrawlConfig == null) {
      return 1;
    }
    return indexCrawlConfig.getAmountCrawlLoadersForInfoType(infoType);
  }

  /**
   * Serializes access to the search index and counts users: take and release bracket a period of
   * use, and the index is closed when the last user releases it. open does not change the count,
   * so every user must take before opening and release afterwards.
   */
  private class IndexAccessWrapper
  {
    private final SearchEngineIndex index;
    private final Object indexLock;
    /**
     * Changed only while holding indexLock; a release without a matching take would drive it below
     * zero and skip the close.
     */
    private volatile int indexUsage;

    public IndexAccessWrapper(SearchEngineIndex index)
    {
      this.index = index;
      this.indexLock = new Object();
      this.indexUsage = 0;
    }

    public void take() {
      synchronized (this.indexLock) {
        indexUsage++;
      }
    }

    public void open() throws IOException {
      synchronized (this.indexLock) {
        index.open();
      }
    }

    public void update(String id,
                       IndexableItem[] data) throws InterruptedException {
      synchronized (this.indexLock) {
        index.update(id, data);
      }
    }

    /**
     * Closing at exactly zero lets concurrent batches, backups and restores share one open index.
     */
    public void release() {
      synchronized (this.indexLock) {
        indexUsage--;
        if (indexUsage == 0) {
          index.close();
        }
      }
    }

    public void kick() throws InterruptedException {
      synchronized (this.indexLock) {
        index.kick();
      }
    }

    public void recreate() throws IOException {
      synchronized (this.indexLock) {
        index.recreate();
      }
    }
    public void createBackup(Timestamp timestamp) {
      index.createBackup(timestamp);
    }

    public void restoreBackup(File backupDir) {
      index.restoreBackup(backupDir);
    }
    public void updateNested(String id,
                             IndexableItem[] data) {
      synchronized (this.indexLock) {
        index.updateNested(id, data);
      }
    }
  }

  /**
   * Holds a usage count during the backup so a concurrent batch's release cannot close the index;
   * an IOException from opening becomes a WebCenterRemoteException tagged as an unknown IO error.
   */
  public void createBackup(Timestamp timestamp) {
    try {
      index.take();
      index.open();
      index.createBackup(timestamp);
    } catch (IOException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                                         "Unable to open index for backup",
                                         e);
    } finally {
      index.release();
    }
  }

  /**
   * Same take, open and release pattern as createBackup; the usage count is released even when
   * opening fails.
   */
  public void restoreBackup(File backupDir) {
    try {
      index.take();
      index.open();
      index.restoreBackup(backupDir);
    } catch (IOException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                                         "Unable to open index for restore",
                                         e);
    } finally {
      index.release();
    }
  }

}
