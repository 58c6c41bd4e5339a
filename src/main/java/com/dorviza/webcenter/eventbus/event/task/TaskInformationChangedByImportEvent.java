/*
 * Import variant of the task information change event, forwarding old and new task snapshots and
 * dispatching to the watcher's information-changed-by-import callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskInformationChangedByImportEvent extends DuoTaskInformationChangedEvent
{
	private static final long serialVersionUID = 1L;

	public TaskInformationChangedByImportEvent(AppContext context, Operator operator, String projectId, ProjectWcTask oldTask, ProjectWcTask newTask)
	{
		super(context, operator, projectId, oldTask, newTask);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		// Passes this event, typed as the import variant, to the matching watcher method.
		watcher.onTaskInformationChangedByImportEvent(this);
	}

}
