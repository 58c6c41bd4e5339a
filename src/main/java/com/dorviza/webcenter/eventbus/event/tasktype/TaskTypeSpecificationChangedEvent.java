/*
 * Describes a task type's specification being changed interactively, with the task type before and
 * after the save and the user's version comment; no save type in TaskTypeEventFactory maps to it.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Task Type Specification has changed
 *
 */
public class TaskTypeSpecificationChangedEvent extends DuoTaskTypeEvent {
    private static final long serialVersionUID = 1L;

    public TaskTypeSpecificationChangedEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, WcTaskType oldType, WcTaskType newType) {
        super(ctx, operator, "00001_0000000079", comment, oldType, newType);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // Dispatches to the watcher callback for this class.
        watcher.onTaskTypeSpecificationChangedEvent(this);
    }
}
