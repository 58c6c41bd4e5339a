/*
 * Concrete import variant of the task creation event. It adds nothing to DuoTaskCreatedEvent
 * except routing to the watcher's created-by-import callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskCreatedByImportEvent extends DuoTaskCreatedEvent
{

	private static final long serialVersionUID = 1L;

	public TaskCreatedByImportEvent(AppContext context, Operator operator, String projectId, ProjectWcTask task, WcTaskType taskType)
	{
		super(context, operator, projectId, task, taskType);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		// Passes this event to the watcher's import-specific creation handler.
		watcher.onTaskCreatedByImportEvent(this);
	}

}
