/*
 * Import variant of the task status change event, carrying the task and its new status and
 * dispatching to the watcher's status-changed-by-import callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskStatusChangedByImportEvent extends DuoTaskStatusChangedEvent
{

	private static final long serialVersionUID = 1L;

	public TaskStatusChangedByImportEvent(AppContext context, Operator operator, ProjectWcTask task, WcStatus status)
	{
		// The project ID is not passed here because the parent reads it from the task.
		super(context, operator, task, status);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		watcher.onTaskStatusChangedByImportEvent(this);
	}

}
