/*
 * Task-type creation event for the import path: one task type plus a MigrationChangeComment, which
 * the super call accepts as a HistoryVersionComment. It uses the same event-type code as
 * TaskTypeCreatedEvent and TaskTypeCopiedEvent, and dispatch goes to
 * onTaskTypeCreatedByImportEvent.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskTypeCreatedByImportEvent extends TaskTypeEvent {

	private static final long serialVersionUID = 1L;

	public TaskTypeCreatedByImportEvent(AppContext ctx, Operator taskAction, MigrationChangeComment versionComment, WcTaskType taskType) {
		super(ctx, taskAction, "00001_0000000087", versionComment, taskType);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeCreatedByImportEvent(this);
	}

}
