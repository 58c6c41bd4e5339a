/*
 * Thread-safe accumulator that the cache handler updates as entries are weighed, evicted and
 * deleted. Every method synchronizes on the instance, so the figures toString reads together are
 * consistent. ViewFileCacheMetrics reads these running totals and works out the deltas itself.
 */
package com.dorviza.webcenter.filestore.viewscache;

import com.dorviza.util.FileUtils;

/**
 * What the cache handler has seen: evictions and how long the evicted entries had been unused,
 * the summed estimated weight of the cached entries, and the files that could not be deleted.
 */
class ViewFileHandlerStats {

    private long evictions = 0;
    private long totalIdleMillis = 0;
    private long estimatedWeight = 0;
    private long failedDeletions = 0;
    private long failedDeletionsSize = 0;

    /**
     * Idle time is the gap in milliseconds between an entry's last access and its eviction. For
     * example, a last use at 1000 and an eviction at 4000 add 3000.
     */
    synchronized void recordEvictionTime(long lastAccessTime, long evictionTime) {
        evictions++;
        totalIdleMillis += evictionTime - lastAccessTime;
    }

    synchronized void addEstimatedWeight(int weight) {
        estimatedWeight += weight;
    }

    synchronized void removeEstimatedWeight(int weight) {
        estimatedWeight -= weight;
    }

    synchronized void addDeletions(FileUtils.DirectoryDeletionFeedback feedback) {
        failedDeletions += feedback.getAmountOfFilesFailedToDelete();
        failedDeletionsSize += feedback.getFailedToDeleteSize();
    }

    /**
     * Unlike addDeletions, this overwrites the failure count and size with those of a single
     * feedback.
     */
    synchronized void setDeletions(FileUtils.DirectoryDeletionFeedback feedback) {
        failedDeletions = feedback.getAmountOfFilesFailedToDelete();
        failedDeletionsSize = feedback.getFailedToDeleteSize();
    }

    synchronized long getEstimatedWeight() {
        return estimatedWeight;
    }

    synchronized long getEvictions() {
        return evictions;
    }

    synchronized long getTotalIdleMillis() {
        return totalIdleMillis;
    }

    synchronized long getFailedDeletions() {
        return failedDeletions;
    }

    synchronized long getFailedDeletionsSize() {
        return failedDeletionsSize;
    }

    @Override
    public synchronized String toString() {
        // The average idle time uses integer division and is 0 before any eviction.
        return String.format("evictions=%d, average idle ms=%d, estimated weight=%d, failed deletions=%d (%d bytes)",
                evictions, evictions == 0 ? 0 : totalIdleMillis / evictions, estimatedWeight, failedDeletions, failedDeletionsSize);
    }
}
