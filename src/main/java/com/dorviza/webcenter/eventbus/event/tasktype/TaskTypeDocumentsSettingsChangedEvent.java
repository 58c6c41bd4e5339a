/*
 * Describes the documents settings of a task type being saved;
 * TaskTypeEventFactory.createTaskTypeEvent returns this event for the DOCUMENTS save type, passing
 * the old and new task type and the version comment.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Documents settings of the task type were changed
 *
 */
public class TaskTypeDocumentsSettingsChangedEvent extends DuoTaskTypeEvent {
    private static final long serialVersionUID = 1L;

    public TaskTypeDocumentsSettingsChangedEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, WcTaskType oldType, WcTaskType newType) {
        super(ctx, operator, "00001_0000000082", comment, oldType, newType);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // Hands itself to the watcher callback for this exact event class.
        watcher.onTaskTypeDocumentsSettingsChangedEvent(this);
    }
}
