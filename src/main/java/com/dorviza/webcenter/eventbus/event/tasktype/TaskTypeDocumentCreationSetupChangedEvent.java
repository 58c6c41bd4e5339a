/*
 * Describes a task type's document creation setup being changed interactively, carrying the task
 * type before and after the save and the version comment the user entered.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Document creation setup of the task type was changed
 *
 */
public class TaskTypeDocumentCreationSetupChangedEvent extends DuoTaskTypeEvent {
    private static final long serialVersionUID = 1L;

    public TaskTypeDocumentCreationSetupChangedEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, WcTaskType oldType, WcTaskType newType) {
        // The audit trail ID is the same as in the import variant; only the comment type and the
        // watcher callback differ.
        super(ctx, operator, "00001_0000000083", comment, oldType, newType);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onTaskTypeDocumentCreationSetupChangedEvent(this);
    }
}
