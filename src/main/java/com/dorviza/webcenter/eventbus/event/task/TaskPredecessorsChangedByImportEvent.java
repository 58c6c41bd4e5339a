/*
 * Import variant of the predecessor change event, holding the task and its previous predecessor
 * vector and dispatching to the watcher's predecessors-changed-by-import callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Vector;

public class TaskPredecessorsChangedByImportEvent extends DuoTaskPredecessorsChangedEvent
{
	private static final long serialVersionUID = 1L;

	public TaskPredecessorsChangedByImportEvent(AppContext context, Operator operator, String projectID, ProjectWcTask task, Vector<ProjectWcTask> origPredecessors)
	{
		// The original predecessors vector is forwarded as given, and the parent stores the same
		// reference.
		super(context, operator, projectID, task, origPredecessors);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		watcher.onTaskPredecessorsChangedByImportEvent(this);			
	}

}
