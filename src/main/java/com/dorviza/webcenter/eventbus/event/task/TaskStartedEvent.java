/*
 * Before-and-after task event with no fields of its own, dispatched to onTaskStartedEvent;
 * getOldTask, getNewTask and getTaskId come from the base classes.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskStartedEvent extends DuoTaskEvent {

	private static final long serialVersionUID = 1L;

	public TaskStartedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask oldTask, final ProjectWcTask newTask) {
		// getTaskId reports the old task's object ID, because oldTask is what TaskEvent stores.
		super(ctx, operator, projectID, "00001_0000000033", oldTask, newTask);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskStartedEvent(this);
	}
}
