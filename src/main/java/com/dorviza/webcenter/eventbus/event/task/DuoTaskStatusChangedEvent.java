/*
 * Abstract task event recording the status a task moved to, with the project ID taken from the
 * task itself.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoTaskStatusChangedEvent extends TaskEvent 
{

	private static final long serialVersionUID = 1L;
	@Mandatory
	private final WcStatus status;


	public DuoTaskStatusChangedEvent(AppContext context, Operator operator, ProjectWcTask task, WcStatus status)
	{
		// task.getProjectID() runs before the superclass sees the task, so a null task fails here
		// with a NullPointerException.
		super(context, operator, task.getProjectID(), "00001_0000000002", task);
		this.status = status;
	}


	public WcStatus getStatus()
	{
		return status;
	}

}
