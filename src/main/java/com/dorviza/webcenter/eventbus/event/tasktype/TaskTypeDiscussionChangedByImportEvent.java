/*
 * Import-path discussion change on a task type, carrying the old and new task types through
 * DuoTaskTypeEvent with a MigrationChangeComment. It shares its event-type code with
 * TaskTypeDiscussionChangedEvent, so the call to onTaskTypeDiscussionChangedByImportEvent in
 * invokeMatchingEventWatcherMethod is what distinguishes it.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskTypeDiscussionChangedByImportEvent extends DuoTaskTypeEvent {

	private static final long serialVersionUID = 1L;
	

	public TaskTypeDiscussionChangedByImportEvent(AppContext ctx, Operator taskAction, MigrationChangeComment versionComment,
			WcTaskType oldTaskType, WcTaskType newTaskType) {
		super(ctx, taskAction, "00001_0000000085", versionComment, oldTaskType, newTaskType);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeDiscussionChangedByImportEvent(this);
	}

}
