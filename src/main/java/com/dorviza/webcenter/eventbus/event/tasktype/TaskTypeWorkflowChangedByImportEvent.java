/*
 * Describes a task type's workflow being changed by an import, holding the old and new task type
 * and a migration comment. All four workflow events in this package share one audit trail ID.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * The workflow of the task type was changed by an import
 *
 */
public class TaskTypeWorkflowChangedByImportEvent extends DuoTaskTypeEvent {
    private static final long serialVersionUID = 1L;

    public TaskTypeWorkflowChangedByImportEvent(AppContext ctx, Operator operator, MigrationChangeComment comment, WcTaskType oldType, WcTaskType newType) {
        super(ctx, operator, "00001_0000000086", comment, oldType, newType);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // The separate callback lets watchers tell this apart from saved, cleared or file-imported
        // workflow events.
        watcher.onTaskTypeWorkflowChangedByImportEvent(this);
    }
}
