/*
 * Abstract base for task events that need an earlier and a later task: the old task goes into
 * TaskEvent's task field through super, and the new one into newTask.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoTaskEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	protected ProjectWcTask newTask;

	public DuoTaskEvent(AppContext context, Operator operator, String projectID, String id, ProjectWcTask oldTask, ProjectWcTask newTask) {
		super(context, operator, projectID, id, oldTask);
		this.newTask = newTask;
	}

	public ProjectWcTask getNewTask() {
		return newTask;
	}

	/**
	 * Reads the inherited field, so getTask and getOldTask return the same object, and the
	 * inherited getTaskId uses the old task's object ID.
	 */
	public ProjectWcTask getOldTask() {
		return super.getTask();
	}

}
