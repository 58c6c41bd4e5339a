/*
 * Before-and-after task event with no fields of its own; the old and new tasks come from
 * DuoTaskEvent, and dispatch goes to the watcher's onTaskCompletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskCompletedEvent extends DuoTaskEvent {

	private static final long serialVersionUID = 1L;

	public TaskCompletedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask oldTask, final ProjectWcTask newTask) {
		super(ctx, operator, projectID, "00001_0000000034", oldTask, newTask);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		// Handlers read getOldTask and getNewTask from the base class, and getTaskId reports the
		// old task's ID.
		watcher.onTaskCompletedEvent(this);

	}
}
