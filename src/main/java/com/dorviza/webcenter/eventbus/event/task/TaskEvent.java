/*
 * Abstract base for events about one task: it keeps the task on top of what ProjectEvent stores,
 * and exposes the task's object ID through getTaskId.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class TaskEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Protected so subclasses can read it directly; in DuoTaskEvent subclasses it holds the old
	 * task.
	 */
	@Mandatory
	protected ProjectWcTask task;

	public TaskEvent(final AppContext ctx, final Operator operator, final String projectID, final String id, final ProjectWcTask task) {
		super(ctx, operator, projectID, id);
		this.task = task;

	}

	public ProjectWcTask getTask() {
		return this.task;
	}

	@Override
	public String getTaskId() {
		// Throws NullPointerException if the task was null at construction.
		return task.getObjectID();
	}

}
