/*
 * Import-path dashboards change on a task type: DuoTaskTypeEvent keeps the old type and passes the
 * new one on as the base task type, and the comment must be a MigrationChangeComment. It has the
 * same event-type code as TaskTypeDashboardsChangedEvent, and dispatch goes to
 * onTaskTypeDashboardsChangedByImportEvent.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskTypeDashboardsChangedByImportEvent extends DuoTaskTypeEvent {

	private static final long serialVersionUID = 1L;
	
	public TaskTypeDashboardsChangedByImportEvent(AppContext ctx, Operator taskAction, MigrationChangeComment versionComment,
			WcTaskType oldTaskType, WcTaskType newTaskType) {
		super(ctx, taskAction, "00001_0000000221", versionComment, oldTaskType, newTaskType);
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeDashboardsChangedByImportEvent(this);
	}
}
