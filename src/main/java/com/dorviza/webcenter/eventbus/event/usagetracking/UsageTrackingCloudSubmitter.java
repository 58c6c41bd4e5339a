/*
 * A singleton EJB timer that drains stored usage-tracking rows from a shared UsageTrackingDB to
 * the cloud service. A one-minute schedule counts ticks and submits every SUBMISSION_INTERVAL
 * ticks, or sooner once more than SUBMISSION_THRESHOLD rows are waiting. Each submission sends up
 * to SUBMISSION_ITERATIONS pages and deletes only the rows whose IDs the service returns. Rows
 * that are not returned stay in the table for a later tick. An AtomicBoolean keeps two runs from
 * overlapping, because the READ lock lets timer calls run at the same time.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudUsageTrackingService;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.usagetracking.UsageTrackingDB;
import com.dorviza.webcenter.usagetracking.UsageTrackingData;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)

public class UsageTrackingCloudSubmitter {
    private static final Logger logger = LogMgr.getLogger(UsageTrackingCloudSubmitter.class.getName());
    public static final String JNDI_NAME = "UsageListener";

    /**
     * Counted in one-minute timer ticks. A system property value of 0 would make the modulo in
     * processStoredEvents throw ArithmeticException on every tick.
     */
    private static final long SUBMISSION_INTERVAL = Integer.getInteger("esko.wcr.cloud.usagetracking.submission.interval", 15);
    /**
     * Serves both as the row count that forces an early submission and as the page size loaded per
     * iteration.
     */
    public static final int SUBMISSION_THRESHOLD = Integer.getInteger("esko.wcr.cloud.usagetracking.threshold", 100);
    /**
     * Caps one run at this many pages; with the defaults that is 10 × 100 = 1000 rows per run.
     */
    private static final int SUBMISSION_ITERATIONS = Integer.getInteger("esko.wcr.cloud.usagetracking.iterations", 10);

    private EskoCloudUsageTrackingService usageTrackingService = null;
    /**
     * Static, so the same store is shared by every caller of getUsageTrackingDB and by the timer.
     */
    private static final UsageTrackingDB usageTrackingDB = new UsageTrackingDB();

    public static UsageTrackingDB getUsageTrackingDB() {
        return usageTrackingDB;
    }

    /**
     * Guards submitStoredEvents, since the READ lock does not serialize timer invocations of this
     * singleton.
     */
    private final AtomicBoolean isProcessing = new AtomicBoolean(false);
    /**
     * Starts at 0, and 0 % interval is 0, so the first active tick submits at once.
     */
    private int processStoredEventsChecks = 0;

    @Schedule(minute = "*/1", hour = "*", persistent = false)
    @Lock(LockType.READ)
    @SuppressWarnings("unused")
    // Retries handled by timer for next interval by counting number of previous iterations
    protected void processStoredEvents() {
        if (!EskoCloudUsageTrackingService.isActive()) {
            return;
        }

        // The row count is queried only when the tick is not due, because && short-circuits. Trace
        // with interval 15: submit at counter 0 and reset to 1, then increment up to 15 over the
        // next ticks, and submit again when the counter reads 15, that is every 15 minutes unless
        // the count exceeds the threshold first.
        if (processStoredEventsChecks % SUBMISSION_INTERVAL != 0 && countStoredEvents() <= SUBMISSION_THRESHOLD) {
            processStoredEventsChecks++;
        } else {
            // If another run still holds the flag, this tick skips submitting but still resets the
            // counter.
            if (isProcessing.compareAndSet(false, true)) {
                try {
                    submitStoredEvents();
                } finally {
                    isProcessing.set(false);
                }
            } else {
                logger.info("Previous iteration is still busy.");
            }

            // Resets to 1, not 0, so the next due tick comes a full interval later.
            processStoredEventsChecks = 1;
        }
    }

    private long countStoredEvents() {
        return EjbSetup.withContext(usageTrackingDB::getRowCount);
    }

    private void submitStoredEvents() {
        try {
            EjbSetup.withContextNoReturn(ctx -> {
                // Returns early to avoid the paging loop when nothing is stored.
                if (usageTrackingDB.getRowCount(ctx) == 0) {
                    return;
                }

                for (int i = 0; i < SUBMISSION_ITERATIONS; i++) {
                    // Always reads from offset 0, because the rows submitted in the previous
                    // iteration have been deleted and the next batch moves to the front.
                    final List<UsageTrackingData> page = usageTrackingDB.loadPage(ctx, 0, SUBMISSION_THRESHOLD);
                    if (page.isEmpty()) {
                        break;
                    }

                    // Submit a page of stored events and delete the submitted entries from the database in bulk
                    // If failed to submit, try again at the next interval
                    final List<String> eventIds = submitEvents(page);
                    // Deleting only the returned IDs keeps unacknowledged rows for a later
                    // attempt.
                    if (!eventIds.isEmpty()) {
                        usageTrackingDB.destroyBulk(ctx, eventIds);
                        logger.info("Submitted stored events (" + i  + "):  " + eventIds.size());
                    } else {
                        // An empty result means the service is inactive, the submission failed, or
                        // nothing was accepted; stopping here avoids resending the same page
                        // within this run.
                        break;
                    }
                }
            });
        } catch (Exception e) {
            // Failures from the context or the database are logged and not rethrown, so the timer
            // keeps firing on later ticks.
            logger.log(Level.SEVERE, "Failed to submit stored events.", e);
        }
    }

    private List<String> submitEvents(List<UsageTrackingData> eventDataList) {
        // Returns an empty list for an inactive service or an empty page; the caller reads that as
        // "stop this run".
        if (!EskoCloudUsageTrackingService.isActive() || eventDataList.isEmpty()) {
            return Collections.emptyList();
        }

        try
        {
            // The returned IDs decide which rows submitStoredEvents deletes.
            return getUsageTrackingService().submitEvents(eventDataList);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to submit events.", e);
        }

        return Collections.emptyList();
    }

    private EskoCloudUsageTrackingService getUsageTrackingService() {
        // Created lazily on first use and then reused by every later submission of this bean
        // instance.
        if (usageTrackingService == null) {
            usageTrackingService = new EskoCloudUsageTrackingService();
        }
        return usageTrackingService;
    }
}
