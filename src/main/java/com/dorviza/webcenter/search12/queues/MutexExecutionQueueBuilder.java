/*
 * Builds a MutexExecutionQueue over an id-bitmap queue set up with the load-action filter, a batch
 * size, the given log name and a set holding the rebuild queue name. A batch size from the system
 * property takes precedence over the one passed in.
 */
package com.dorviza.webcenter.search12.queues;

import com.dorviza.webcenter.async.queues.GenericQueueWithPriorityIDBitMap;
import com.dorviza.webcenter.search12.CrawlQueueNames;
import com.dorviza.webcenter.search12.loadactions.LoadAction;
import com.dorviza.webcenter.search12.loadactions.LoadActionFilterBuilder;

import java.util.Arrays;
import java.util.HashSet;

public class MutexExecutionQueueBuilder {

    public static MutexExecutionQueue buildMutexExecutionQueueForLoadActions(final String logName, int passedBatchSize) {

        // The property is read twice, once to test and once to use. Example: a value of " 50 "
        // gives 50 after trimming, while an unset or unparsable value falls back to
        // passedBatchSize.
        final int batchSize = hasBatchSizeInSystemProperties()?getBatchSizeFromSystemProperties():passedBatchSize;

        final GenericQueueWithPriorityIDBitMap.Filter<LoadAction> filter = LoadActionFilterBuilder.buildLoadActionFilter();

        // logName reaches the queue through a lambda that returns it.
        final GenericQueueWithPriorityIDBitMap<LoadAction> queue = new GenericQueueWithPriorityIDBitMap<>(filter, batchSize, () -> logName, new HashSet<>(Arrays.asList(CrawlQueueNames.REBUILDQUEUE)));

        return new MutexExecutionQueue(queue);
    }

    public static boolean hasBatchSizeInSystemProperties() {
        return getBatchSizeFromSystemProperties() != null;
    }

    private static Integer getBatchSizeFromSystemProperties() {
        String batchSizeStr = System.getProperty("esko.wcr.searchcrawler.bulksize");
        if (batchSizeStr == null) {
            return null;
        } else {
            try {
                // Any int is accepted, including zero or negative values; only an absent property
                // or a parse failure yields null.
                Integer foundBatchSize = Integer.parseInt(batchSizeStr.trim());
                return foundBatchSize;
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
    }

}
