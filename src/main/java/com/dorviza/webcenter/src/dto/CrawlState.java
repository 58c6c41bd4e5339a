/*
 * Holds a serializable snapshot of crawl status: a busy flag, the last activity time, waiting task
 * counts (a total and a per-thread map), an optional ongoing operation label, optional backup and
 * restore timestamps and a search-backend flag. Every field is assigned only in the constructor
 * and read through getters.
 */
package com.dorviza.webcenter.src.dto;

import java.io.Serializable;
import java.util.HashMap;

import javax.annotation.Nullable;

public class CrawlState implements Serializable {
    private static final long serialVersionUID = -8672467409521390921L;

    private Boolean isBusy;
    private Long lastActivityTimeStamp;
    private Long totalWaitingTasksAmount;

    /**
     * The map is stored by reference, so later changes the caller makes to it show through
     * getIndexBuilderThreadsToWaitingTasksAmount.
     */
    public CrawlState(Boolean isBusy, Long lastActivityTimeStamp, Long totalWaitingTasksAmount, HashMap<String, Long> indexBuilderThreadsToWaitingTasksAmount, String ongoingOperation,
        @Nullable Long lastIndexBackupTimestamp, @Nullable Long lastRestoreTimestamp, boolean isOpenSearch) {
        super();
        this.isBusy = isBusy;
        this.lastActivityTimeStamp = lastActivityTimeStamp;
        this.totalWaitingTasksAmount = totalWaitingTasksAmount;
        this.indexBuilderThreadsToWaitingTasksAmount = indexBuilderThreadsToWaitingTasksAmount;
        this.ongoingOperation = ongoingOperation;
        this.lastIndexBackupTimestamp = lastIndexBackupTimestamp;
        this.lastRestoreTimestamp = lastRestoreTimestamp;
        this.isOpenSearch = isOpenSearch;
    }
    
    private HashMap<String, Long> indexBuilderThreadsToWaitingTasksAmount;
    @Nullable private String ongoingOperation;

    //timestamp -> not set means ignore
    //can be null
    @Nullable private final Long lastIndexBackupTimestamp;

    //timestamp -> not set means ignore
    //can be null
    @Nullable private final Long lastRestoreTimestamp;
    
    private final boolean isOpenSearch;

    /**
     * The boxed Boolean is returned as given, so callers that unbox it get a NullPointerException
     * when the constructor received null.
     */
    public Boolean getBusy() {
        return isBusy;
    }

    public Long getLastActivityTimeStamp() {
        return lastActivityTimeStamp;
    }

    public Long getTotalWaitingTasksAmount() {
        return totalWaitingTasksAmount;
    }

    public HashMap<String, Long> getIndexBuilderThreadsToWaitingTasksAmount() {
        return indexBuilderThreadsToWaitingTasksAmount;
    }

    @Nullable
    public String getOngoingOperation() {
        return ongoingOperation;
    }

    /**
     * Null means no restore timestamp was set and it should be ignored.
     */
    @Nullable
    public Long getLastRestoreTimestamp() {
        return lastRestoreTimestamp;
    }

}
