/*
 * Import variant of the task date change event that adds only dispatch to the watcher's
 * date-changed-by-import callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskDateChangedByImportEvent extends DuoTaskDateChangedEvent
{

	private static final long serialVersionUID = 1L;

	public TaskDateChangedByImportEvent(AppContext context, Operator operator, String projectId, ProjectWcTask oldTask, ProjectWcTask newTask)
	{
		super(context, operator, projectId, oldTask, newTask);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		// Each concrete event names its own watcher method, so adding an event type means adding a
		// matching method on EventBusWatcherAllEvents.
		watcher.onTaskDateChangedByImportEvent(this);
	}

}
