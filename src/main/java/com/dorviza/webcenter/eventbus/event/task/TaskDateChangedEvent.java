/*
 * Before-and-after task event whose only behavior is dispatch to onTaskDateChangedEvent; the old
 * and new task objects come from DuoTaskEvent, and nothing else is stored.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskDateChangedEvent extends DuoTaskEvent {

	private static final long serialVersionUID = 1L;

	public TaskDateChangedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask oldTask, final ProjectWcTask newTask) {
		// The old task goes into TaskEvent's task field, so getTask here returns the earlier task,
		// not the new one.
		super(ctx, operator, projectID, "00001_0000000004", oldTask, newTask);
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskDateChangedEvent(this);
	}
}
