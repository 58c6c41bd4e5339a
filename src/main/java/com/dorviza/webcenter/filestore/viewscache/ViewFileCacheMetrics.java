/*
 * Turns the running counters of the view file cache and its handler into two snapshots for
 * monitoring. Each calculateUpdate reads the cache statistics and the handler statistics once and
 * builds a new totals snapshot. It then subtracts the previous totals to get the change and swaps
 * both snapshots in. Because the starting totals are all zero, the first update's delta equals its
 * totals.
 */
package com.dorviza.webcenter.filestore.viewscache;

import com.google.common.cache.CacheStats;

/**
 * The figures of the view file cache for monitoring. calculateUpdate reads them from the cache:
 * getIncremental then gives the totals since start, getDelta the change since the update before.
 */
public class ViewFileCacheMetrics {

    /**
     * Source of every figure. The public constructor uses the shared instance from
     * ViewFileNTFSCache.get(); the package constructor lets another cache be given.
     */
    private final ViewFileNTFSCache cache;
    /**
     * Totals from the last update. The next update also uses them as the baseline it subtracts.
     */
    private Values incremental = new Values();
    private Values delta = new Values();

    public ViewFileCacheMetrics() {
        this(ViewFileNTFSCache.get());
    }

    ViewFileCacheMetrics(ViewFileNTFSCache cache) {
        this.cache = cache;
    }

    /**
     * Synchronized so two updates cannot subtract from the same baseline, and so the getters never
     * see the pair of snapshots half replaced.
     */
    public synchronized void calculateUpdate() {
        CacheStats cacheStats = cache.getCacheStats();
        ViewFileHandlerStats handlerStats = cache.getHandlerStats();
        Values now = new Values();
        now.hitCount = cacheStats.hitCount();
        now.missCount = cacheStats.missCount();
        now.requestCount = cacheStats.requestCount();
        now.activeSize = cache.size();
        now.maximumWeight = cache.getMaxWeight();
        now.estimatedWeight = handlerStats.getEstimatedWeight();
        now.failedDeletions = handlerStats.getFailedDeletions();
        now.failedDeletionsSize = handlerStats.getFailedDeletionsSize();
        now.evictionCount = handlerStats.getEvictions();
        now.totalIdleMillis = handlerStats.getTotalIdleMillis();
        now.evictionTimeAverageTotal = average(now.totalIdleMillis, now.evictionCount);
        // The window average uses only the idle time and evictions added since the last update.
        // For example, totals going from 4000 ms over 1 eviction to 10000 ms over 4 give a total
        // average of 2500 and a window average of 6000 / 3 = 2000.
        now.evictionTimeAverageWindow = average(now.totalIdleMillis - incremental.totalIdleMillis,
                now.evictionCount - incremental.evictionCount);

        Values change = new Values();
        change.hitCount = now.hitCount - incremental.hitCount;
        change.missCount = now.missCount - incremental.missCount;
        change.requestCount = now.requestCount - incremental.requestCount;
        // Figures that can shrink, such as the active size or estimated weight, may give a
        // negative change.
        change.activeSize = now.activeSize - incremental.activeSize;
        change.maximumWeight = now.maximumWeight - incremental.maximumWeight;
        change.estimatedWeight = now.estimatedWeight - incremental.estimatedWeight;
        change.failedDeletions = now.failedDeletions - incremental.failedDeletions;
        change.failedDeletionsSize = now.failedDeletionsSize - incremental.failedDeletionsSize;
        change.evictionCount = now.evictionCount - incremental.evictionCount;
        change.totalIdleMillis = now.totalIdleMillis - incremental.totalIdleMillis;
        // The averages are ratios, not counters, so the change snapshot carries them as they are
        // instead of taking differences.
        change.evictionTimeAverageTotal = now.evictionTimeAverageTotal;
        change.evictionTimeAverageWindow = now.evictionTimeAverageWindow;

        // Both fields receive new objects rather than having their fields rewritten, so a Values
        // returned earlier keeps its figures.
        incremental = now;
        delta = change;
    }

    private static double average(long totalMillis, long count) {
        // A count of zero or less gives 0, which avoids a division by zero.
        return count <= 0 ? 0 : (double) totalMillis / count;
    }

    public synchronized Values getIncremental() {
        return incremental;
    }

    public synchronized Values getDelta() {
        return delta;
    }

    /**
     * One set of figures; the eviction time averages are in milliseconds an evicted entry had been
     * unused, over all evictions (total) and over those of the last update (window).
     */
    public static class Values {
        private long hitCount;
        private long missCount;
        private long requestCount;
        private long activeSize;
        private long maximumWeight;
        private long estimatedWeight;
        private long failedDeletions;
        private long failedDeletionsSize;
        private long evictionCount;
        private long totalIdleMillis;
        private double evictionTimeAverageTotal;
        private double evictionTimeAverageWindow;

        public long getHitCount() {
            return hitCount;
        }

        public long getMissCount() {
            return missCount;
        }

        public long getRequestCount() {
            return requestCount;
        }

        public long getActiveSize() {
            return activeSize;
        }

        public long getMaximumWeight() {
            return maximumWeight;
        }

        public long getEstimatedWeight() {
            return estimatedWeight;
        }

        public long getFailedDeletions() {
            return failedDeletions;
        }

        public long getFailedDeletionsSize() {
            return failedDeletionsSize;
        }

        public long getEvictionCount() {
            return evictionCount;
        }

        public double getEvictionTimeAverageTotal() {
            return evictionTimeAverageTotal;
        }

        public double getEvictionTimeAverageWindow() {
            return evictionTimeAverageWindow;
        }
    }
}
