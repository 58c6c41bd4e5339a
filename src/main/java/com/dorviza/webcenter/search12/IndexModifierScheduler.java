/*
 * Collects item ids from any caller, encodes each with its type, and hands them to one background
 * worker that writes them to the index transaction log database in batches. addItemsToQueue fills
 * the shared queue and uses the isRunning flag so that at most one runUntilEmpty task is submitted
 * at a time. runUntilEmpty drains the queue through
 * takeItemsFromQueueAndWriteToIndexTransactionLog, clears the flag when it stops, and checks the
 * queue once more so ids added during shutdown are not left waiting. A failed write puts its ids
 * back in the queue.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.queues.UniqueEntryBlockingQueue;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.transactionlog.IndexTransactionLogDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class IndexModifierScheduler {

    private static IndexModifierScheduler singleton = new IndexModifierScheduler();

    public static IndexModifierScheduler getInstance() {return singleton;}

    private static final Logger log = LogMgr.getLogger(IndexModifierScheduler.class);


    /**
     * Upper limit on how many ids go into one database write, read from a system property with 500
     * as the default.
     */
    private static final int BATCH_SIZE = Integer.getInteger(
            "com.dorviza.webcenter.indextransactionlog.dbwriterbatchsize", 500);


    /**
     * Shared by the calling threads that add ids and the single worker that takes them; the worker
     * is its only consumer.
     */
    private UniqueEntryBlockingQueue<String> uniqueEntryBlockingQueue = new UniqueEntryBlockingQueue<>(
            new LinkedBlockingQueue<>());
    private final ExecutorService singleThreadPool = AsyncHelper.getHelper().
            getNamedScheduledExecutorService("IndexTransactionLogWriteScheduler-Async",1,false);
    /** Flag to signal that the thread is already running */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    public void addItemsToQueue(RFDataObjectTypeEnum type, Collection<String> itemIds) {
        Set<String> encodedTypedIDs = itemIds.stream().map(id -> TypedIdEncoding.toTypedId(type, id))
                .collect(Collectors.toSet());
        uniqueEntryBlockingQueue.addAll(encodedTypedIDs);
        // Only the caller that flips the flag from false to true submits a worker; other callers
        // just leave their ids in the queue for the worker already running.
        boolean hasUpdated = isRunning.compareAndSet(false, true);
        if (hasUpdated) {
            singleThreadPool.submit(this::runUntilEmpty);
        } else {
            log.log(Level.FINE, "IndexTransactionLogWriteScheduler is already running, skipping this run");
        }
    }

    private void runUntilEmpty() {
        try {
            while (!uniqueEntryBlockingQueue.isEmpty() && !Thread.currentThread().isInterrupted()) {
                // With 1200 queued ids this writes batches of 500, 500 and then 200.
                if (uniqueEntryBlockingQueue.size() > BATCH_SIZE) {
                    takeItemsFromQueueAndWriteToIndexTransactionLog(BATCH_SIZE);
                } else {
                    takeItemsFromQueueAndWriteToIndexTransactionLog(uniqueEntryBlockingQueue.size());
                }
            }
        } finally {
            // Resetting in finally also covers a write that throws, so a later addItemsToQueue can
            // start a new worker.
            isRunning.set(false);
        }
        // An id added after the loop saw an empty queue but before the flag was cleared had its
        // compareAndSet fail, so nobody would drain it without this second check.
        if (!uniqueEntryBlockingQueue.isEmpty() && !Thread.currentThread().isInterrupted()
                && isRunning.compareAndSet(false, true)) {
            singleThreadPool.submit(this::runUntilEmpty);
        }
    }

    private void takeItemsFromQueueAndWriteToIndexTransactionLog(int amount) {
        Set<String> encodedTypedIds = new HashSet<>();
        for (int i = 0; i < amount; i++) {
            try {
                // take() blocks on an empty queue; amount was taken from the current size by the
                // only consumer, so normally enough ids are present.
                encodedTypedIds.add(uniqueEntryBlockingQueue.take());
            } catch (InterruptedException e) {
                log.log(Level.SEVERE, "could not read items from the transaction log database writer queue ", e);
                // Restoring the interrupt stops the loop in runUntilEmpty; the ids taken so far
                // are still written below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        try {
            EjbSetup.withContextNoReturn(
                    ctx->new IndexTransactionLogDB().updateOrInsert(ctx, encodedTypedIds)
            );
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "could not write items to the transaction log database, returning them to the queue ", e);
            // The ids are put back before rethrowing; the exception leaves runUntilEmpty past its
            // re-check, so they wait in the queue until the next addItemsToQueue starts a worker.
            uniqueEntryBlockingQueue.addAll(encodedTypedIds);
            throw e;
        }
    }

}
