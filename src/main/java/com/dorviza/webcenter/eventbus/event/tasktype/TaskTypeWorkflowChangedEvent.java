/*
 * Describes a task type's workflow being saved; TaskTypeEventFactory.createWorkflowEvent returns
 * it for WorkflowSaveType SAVE, passing the old and new task type and the version comment.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * The workflow of the task type was saved
 *
 */
public class TaskTypeWorkflowChangedEvent extends DuoTaskTypeEvent {
    private static final long serialVersionUID = 1L;

    public TaskTypeWorkflowChangedEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, WcTaskType oldType, WcTaskType newType) {
        // Shares the workflow audit trail ID with the cleared, imported and import-changed
        // workflow events.
        super(ctx, operator, "00001_0000000086", comment, oldType, newType);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onTaskTypeWorkflowChangedEvent(this);
    }
}
