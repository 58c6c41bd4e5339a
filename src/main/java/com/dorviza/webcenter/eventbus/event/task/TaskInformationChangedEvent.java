/*
 * Before-and-after task event with no extra state, dispatched to onTaskInformationChangedEvent;
 * the old and new tasks and getTaskId all come from DuoTaskEvent and TaskEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskInformationChangedEvent extends DuoTaskEvent {

	private static final long serialVersionUID = 1L;

	public TaskInformationChangedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask oldTask, final ProjectWcTask newTask) {
		// oldTask fills TaskEvent's task field and newTask fills DuoTaskEvent's newTask, so
		// swapping the arguments would swap what handlers see.
		super(ctx, operator, projectID, "00001_0000000032", oldTask, newTask);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskInformationChangedEvent(this);

	}

}
