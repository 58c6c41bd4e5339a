/*
 * Publishes the cloud OBGE component's processing state as JMX attributes. The state is fetched
 * from ViewerTMBean and cached for UPDATE_INT milliseconds. Every getter first calls checkUpdate,
 * which refreshes the shared snapshot under a lock when it is missing or stale, and then reads one
 * field. When there is no viewer bean, or a fetch fails or returns null, getters report false, 0
 * or "".
 */
package com.dorviza.webcenter.jmx;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.dorviza.webcenter.viewer.CloudObgeProcessingState;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JMX monitor Cloud OBGE component
 * 
 */
public class CloudOBGEMonitor implements CloudOBGEMonitorMBean {

    /**
     * Cache lifetime in milliseconds: a state fetched at 10,000 is reused through 14,000 and
     * refetched on the first call after that, because the test is strictly greater-than.
     */
    public final static long UPDATE_INT = 4000;
    
    private final static Logger log = LogMgr.getLogger(CloudOBGEMonitor.class);

    private final ViewerTMBean viewerTMBean;
    /**
     * Volatile so the unlocked first test in checkUpdate sees a snapshot published by another
     * thread; after construction it is only ever assigned non-null fetched values.
     */
    private volatile CloudObgeProcessingState state = null;
    /**
     * Long.MIN_VALUE makes any current time count as expired, which forces a fetch on the next
     * call.
     */
    private volatile long nextUpdate = Long.MIN_VALUE;
    private final Object updateGuard = new Object();

    public CloudOBGEMonitor(ViewerTMBean viewerTMBean) {
        this.viewerTMBean = viewerTMBean;
    }

    private boolean checkUpdate() {
        if (viewerTMBean == null) {
            return false;
        }        
        // The outer test skips locking while the cache is fresh; the inner test stops threads that
        // waited on the lock from fetching again after the first thread refreshed.
        if (state == null || System.currentTimeMillis() > nextUpdate) {
            synchronized (updateGuard) {
                if (state == null || System.currentTimeMillis() > nextUpdate) {
                    try {
                        CloudObgeProcessingState fetched = viewerTMBean.getCloudObgeProcessingState();
                        // A null fetch keeps the old snapshot but reports false, so getters return
                        // defaults, and the reset makes the next call try again.
                        if (fetched == null) {
                            nextUpdate = Long.MIN_VALUE;
                            return false;
                        }
                        state = fetched;
                        nextUpdate = System.currentTimeMillis() + UPDATE_INT;
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "failed to update monitor state", e);
                        return false;
                    }                        
                }
            }
        }
        return state != null;
    }

    @Override
    public Boolean getEnabled() {
        // checkUpdate returns true only when state is non-null, and the short-circuit keeps state
        // from being dereferenced otherwise.
        return checkUpdate() && state.isEnabled();
    }
    
    @Override
    public Boolean getAvailable() {
        return checkUpdate() && state.isAvailable();
    }

    @Override
    public Integer getWaitingTasks() {
        return checkUpdate() ? state.getWaitingTasks() : 0;
    }

    @Override
    public Integer getWaitingRegenTasks() {
        return checkUpdate() ? state.getWaitingRegenTasks() : 0;
    }

    @Override
    public Integer getWaitingRetryTasks() {
        return checkUpdate() ? state.getWaitingRetryTasks() : 0;
    }

    @Override
    public Integer getWaitingLowPriorityTasks() {
        return checkUpdate() ? state.getWaitingLowPriorityTasks() : 0;
    }

    @Override
    public Integer getSubmittedTasks() {
        return checkUpdate() ? state.getSubmittedTasks() : 0;
    }

    @Override
    public Integer getOrphanedTasks() {
        return checkUpdate() ? state.getOrphanedTasks() : 0;
    }

    @Override
    public Integer getActiveTasks() {
        return checkUpdate() ? state.getActiveTasks() : 0;
    }

    @Override
    public Integer getQueuedTasks() {
        return checkUpdate() ? state.getQueuedTasks() : 0;
    }

    @Override
    public Integer getSubmitCapacity() {
        return checkUpdate() ? state.getSubmitCapacity() : 0;
    }

    @Override
    public Integer getProcessingCapacity() {
        return checkUpdate() ? state.getProcessingCapacity() : 0;
    }

    @Override
    public String getCloudProcessStats() {
        return checkUpdate() ? state.getCloudProcessStats() : "";
    }

    @Override
    public String getWcrProcessStats() {
        return checkUpdate() ? state.getWcrProcessStats() : "";
    }

    @Override
    public String getCloudRate() {
        return checkUpdate() ? state.getCloudRate() : "";
    }

    @Override
    public String getWcrRate() {
        return checkUpdate() ? state.getWcrRate() : "";
    }
    
    @Override
    public String getWcrRateMax() {
        return checkUpdate() ? state.getWcrRateMax() : "";
    }

    @Override
    public String getCloudActiveTasks() {
        return checkUpdate() ? state.getCloudActiveTasks() : "";
    }

    @Override
    public String getWcrActiveTasks() {
        return checkUpdate() ? state.getWcrActiveTasks() : "";
    }
}
