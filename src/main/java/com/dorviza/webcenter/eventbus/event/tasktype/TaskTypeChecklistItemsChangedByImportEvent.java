/*
 * Import-path counterpart of TaskTypeChecklistItemsChangedEvent, with the same event-type code and
 * the old and new task type kept by DuoTaskTypeEvent. It differs in taking a
 * MigrationChangeComment and in dispatching to onTaskTypeChecklistItemsChangedByImportEvent. The
 * new task type becomes TaskTypeEvent's task type, so getNewTaskType and getTaskType return the
 * same object.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskTypeChecklistItemsChangedByImportEvent extends DuoTaskTypeEvent {

	private static final long serialVersionUID = 1L;
	

	public TaskTypeChecklistItemsChangedByImportEvent(AppContext ctx, Operator taskAction, MigrationChangeComment versionComment,
			WcTaskType oldTaskType, WcTaskType newTaskType) {
		super(ctx, taskAction, "00001_0000000080", versionComment, oldTaskType, newTaskType);
	}

	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeChecklistItemsChangedByImportEvent(this);
	}

}
