/*
 * Holds a fixed snapshot of cloud processing state: two flags, eight task counts, a capacity
 * figure and two statistics strings. All of them are set once by the constructor and read back
 * through getters. With only final fields and Serializable, an instance can be stored or sent
 * whole and never changes afterwards.
 */
package com.dorviza.webcenter.viewer;

import java.io.Serializable;

/**
 * Encapsulate details of the state of cloud OBGE processing.
 *
 */
public class CloudObgeProcessingState implements Serializable
{
    /**
     * Keeping this id fixed lets stored serialized copies still load after compatible edits to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private final boolean isEnabled;
    private final boolean isAvailable;
    /**
     * The counts are independent values with no cross-checks, so nothing guarantees they are
     * non-negative or that processingTasks stays within processingCapacity.
     */
    private final int waitingTasks;
    private final int waitingRegenTasks;
    private final int waitingRetryTasks;
    private final int waitingLowPriorityTasks;
    private final int submittedTasks;
    private final int orphanedTasks;
    private final int processingTasks;
    private final int processingCapacity;
    /**
     * Both statistics strings are kept exactly as supplied, with no formatting, parsing or null
     * check.
     */
    private final String cloudProcessStats;
    private final String wcrProcessStats;

    /**
     * Parameters map to fields strictly by position. Because eight of them are ints, swapping two
     * at a call site still compiles and silently stores wrong counts.
     */
    public CloudObgeProcessingState(boolean isEnabled, boolean isAvailable, int waitingTasks, int waitingRegenTasks,
            int waitingRetryTasks, int waitingLowPriorityTasks, int submittedTasks, int orphanedTasks,
            int processingTasks, int processingCapacity, String cloudProcessStats, String wcrProcessStats)
    {
        this.isEnabled = isEnabled;
        this.isAvailable = isAvailable;
        this.waitingTasks = waitingTasks;
        this.waitingRegenTasks = waitingRegenTasks;
        this.waitingRetryTasks = waitingRetryTasks;
        this.waitingLowPriorityTasks = waitingLowPriorityTasks;
        this.submittedTasks = submittedTasks;
        this.orphanedTasks = orphanedTasks;
        this.processingTasks = processingTasks;
        this.processingCapacity = processingCapacity;
        this.cloudProcessStats = cloudProcessStats;
        this.wcrProcessStats = wcrProcessStats;
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public boolean isAvailable()
    {
        return isAvailable;
    }

    public int getWaitingTasks()
    {
        return waitingTasks;
    }

    public int getWaitingRegenTasks()
    {
        return waitingRegenTasks;
    }

    public int getWaitingRetryTasks()
    {
        return waitingRetryTasks;
    }

    public int getWaitingLowPriorityTasks()
    {
        return waitingLowPriorityTasks;
    }

    public int getSubmittedTasks()
    {
        return submittedTasks;
    }

    public int getOrphanedTasks()
    {
        return orphanedTasks;
    }

    public int getProcessingTasks()
    {
        return processingTasks;
    }

    public int getProcessingCapacity()
    {
        return processingCapacity;
    }

    public String getCloudProcessStats()
    {
        return cloudProcessStats;
    }

    public String getWcrProcessStats()
    {
        return wcrProcessStats;
    }
}
