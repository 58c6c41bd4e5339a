/*
 * Describes statuses being added to a task type, holding that task type and the added statuses.
 * Unlike the setup events it carries one task type rather than an old and new pair, and
 * TaskTypeEvent takes the target object ID from it.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * Status has been added in the TaskType
 *
 */
public class TaskTypeStatusAddedEvent extends TaskTypeEvent {
    private static final long serialVersionUID = 1L;
    
    /**
     * Mandatory like the task type; the list is stored by reference, so later edits to the
     * caller's list show through getAddedStatuses.
     */
    @Mandatory
    private final List<WcStatus> addedStatuses;
    
    public TaskTypeStatusAddedEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, WcTaskType taskTypeWithAddedStatuses, List<WcStatus> addedStatuses) {
        super(ctx, operator, "00001_0000000081", comment, taskTypeWithAddedStatuses);
        this.addedStatuses = addedStatuses;
    }
    
    public List<WcStatus> getAddedStatuses() {
        return addedStatuses;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onTaskTypeStatusAddedEvent(this);
    }
}
