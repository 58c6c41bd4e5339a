/*
 * Abstract task event for date changes that passes the old and new task snapshots and its fixed
 * log id up to DuoTaskEvent, while subclasses add watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoTaskDateChangedEvent extends DuoTaskEvent
{

	private static final long serialVersionUID = 1L;

	public DuoTaskDateChangedEvent(AppContext context, Operator operator, String projectId, ProjectWcTask oldTask, ProjectWcTask newTask)
	{
		super(context, operator, projectId, "00001_0000000004", oldTask, newTask);
	}

}
