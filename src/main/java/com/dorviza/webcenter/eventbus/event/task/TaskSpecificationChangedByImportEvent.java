/*
 * Import variant of the task specification change event, forwarding old and new task snapshots
 * with the changed-attribute map and dispatching to the watcher's specification-changed-by-import
 * callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public class TaskSpecificationChangedByImportEvent extends DuoTaskSpecificationChangedEvent
{

	private static final long serialVersionUID = 1L;

	public TaskSpecificationChangedByImportEvent(AppContext context, Operator operator, String projectId, ProjectWcTask oldTask, ProjectWcTask newTask, Map<String, OldNewValueContainer> changedAttributes)
	{
		// All six arguments go straight to DuoTaskSpecificationChangedEvent, which fixes the log
		// id and keeps the map by reference.
		super(context, operator, projectId, oldTask, newTask, changedAttributes);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		watcher.onTaskSpecificationChangedByImportEvent(this);
	}

}
