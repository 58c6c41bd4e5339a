/*
 * Standard JMX MBean interface for ViewFileCacheMonitor: each getter becomes a read-only
 * attribute, mostly paired as Delta and Total forms that the implementation reads from separate
 * metrics snapshots.
 */
package com.dorviza.webcenter.jmx;

/**
 * JMX monitor for view file cache component
 * 
 */
public interface ViewFileCacheMonitorMBean {

    long getMissCountDelta();

    long getMissCountTotal();

    long getHitCountDelta();

    long getHitCountTotal();

    long getRequestCountDelta();

    long getRequestCountTotal();

    long getEvictionCountDelta();
    
    long getFailedDeletionsDelta();

    long getFailedDeletionsTotal();

    long getFailedDeletionsSizeDelta();

    long getFailedDeletionsSizeTotal();

    long getEvictionCountTotal();

    long getActiveSizeTotal();

    long getActiveSizeDelta();

    long getMaximumWeight();

    long getEstimatedWeightTotal();

    long getEstimatedWeightDelta();

    double getEvictionTimeAverageWindow();

    double getEvictionTimeAverageTotal();

}
