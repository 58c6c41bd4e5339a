/*
 * Event raised when a task status change fails, holding the task and the ProjectWcTaskException
 * describing the failure and dispatching to the watcher's status-change-failed callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskStatusChangeFailedEvent extends TaskEvent 
{

	private static final long serialVersionUID = 1L;
	@Mandatory private final ProjectWcTaskException exception;

	public TaskStatusChangeFailedEvent(AppContext context, Operator operator, ProjectWcTask task, ProjectWcTaskException exception)
	{
		// Uses the same log id as DuoTaskStatusChangedEvent and takes the project ID from the
		// task, so a null task throws before the superclass runs.
		super(context, operator, task.getProjectID(), "00001_0000000002", task);
		this.exception = exception;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		watcher.onTaskStatusChangeFailedEvent(this);
	}

	public ProjectWcTaskException getException()
	{
		return exception;
	}
}
