/*
 * Publishes view file cache statistics as JMX attributes by wrapping one ViewFileCacheMetrics
 * instance. Each getter first calls checkUpdate, which makes the metrics recalculate at most once
 * per UPDATE_INT milliseconds. The getter then reads either the delta snapshot (the Delta getters)
 * or the incremental snapshot (the Total getters, maximum weight and both eviction time averages).
 */
package com.dorviza.webcenter.jmx;

import com.dorviza.webcenter.filestore.viewscache.ViewFileCacheMetrics;

/**
 * JMX monitor for view file cache component
 * 
 */
public class ViewFileCacheMonitor implements ViewFileCacheMonitorMBean {

    /**
     * Minimum gap in milliseconds between recalculations; getters called in between read the
     * metrics as left by the last calculateUpdate.
     */
    public final static long UPDATE_INT = 4000;

    private ViewFileCacheMetrics metrics = new ViewFileCacheMetrics();
    /**
     * Starts at Long.MIN_VALUE, so the first getter call always triggers calculateUpdate.
     */
    private long nextUpdate = Long.MIN_VALUE;

    private void checkUpdate() {
        long time = System.currentTimeMillis();
        if (time > nextUpdate) {
            metrics.calculateUpdate();
            // The clock is read again after calculateUpdate, so the interval counts from the end
            // of the recalculation: one that starts at 5,000 and ends at 5,200 permits the next
            // only after 9,200.
            nextUpdate = System.currentTimeMillis() + UPDATE_INT;
        }
    }

    @Override
    public long getMissCountDelta() {
        checkUpdate();
        return metrics.getDelta().getMissCount();
    }

    @Override
    public long getMissCountTotal() {
        checkUpdate();
        return metrics.getIncremental().getMissCount();
    }

    @Override
    public long getHitCountDelta() {
        checkUpdate();
        return metrics.getDelta().getHitCount();
    }

    @Override
    public long getHitCountTotal() {
        checkUpdate();
        return metrics.getIncremental().getHitCount();
    }

    @Override
    public long getRequestCountDelta() {
        checkUpdate();
        return metrics.getDelta().getRequestCount();
    }

    @Override
    public long getRequestCountTotal() {
        checkUpdate();
        return metrics.getIncremental().getRequestCount();
    }

    @Override
    public long getActiveSizeTotal() {
        checkUpdate();
        return metrics.getIncremental().getActiveSize();
    }

    @Override
    public long getActiveSizeDelta() {
        checkUpdate();
        return metrics.getDelta().getActiveSize();
    }

    @Override
    public long getMaximumWeight() {
        checkUpdate();
        // Maximum weight has no Delta form and is always read from the incremental snapshot.
        return metrics.getIncremental().getMaximumWeight();
    }

    @Override
    public long getEstimatedWeightDelta() {
        checkUpdate();
        return metrics.getDelta().getEstimatedWeight();
    }

    @Override
    public long getEstimatedWeightTotal() {
        checkUpdate();
        return metrics.getIncremental().getEstimatedWeight();
    }

    @Override
    public long getFailedDeletionsDelta() {
        checkUpdate();
        return metrics.getDelta().getFailedDeletions();
    }

    @Override
    public long getFailedDeletionsTotal() {
        checkUpdate();
        return metrics.getIncremental().getFailedDeletions();
    }
    
    @Override
    public long getFailedDeletionsSizeDelta() {
        checkUpdate();
        return metrics.getDelta().getFailedDeletionsSize();
    }

    @Override
    public long getFailedDeletionsSizeTotal() {
        checkUpdate();
        return metrics.getIncremental().getFailedDeletionsSize();
    }
    
    @Override
    public long getEvictionCountDelta() {
        checkUpdate();
        return metrics.getDelta().getEvictionCount();
    }

    @Override
    public long getEvictionCountTotal() {
        checkUpdate();
        return metrics.getIncremental().getEvictionCount();
    }

    @Override
    public double getEvictionTimeAverageTotal() {
        checkUpdate();
        // Both eviction time averages come from the incremental snapshot; neither has a delta
        // counterpart.
        return metrics.getIncremental().getEvictionTimeAverageTotal();
    }

    @Override
    public double getEvictionTimeAverageWindow() {
        checkUpdate();
        return metrics.getIncremental().getEvictionTimeAverageWindow();
    }
    
}
