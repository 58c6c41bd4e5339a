/*
 * Abstract base for task creation events that also count as usage tracking events. It keeps the
 * task type and reports the category "Task" and the label "Task created".
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.usagetracking.UsageTrackingEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

public abstract class DuoTaskCreatedEvent extends TaskEvent implements UsageTrackingEvent
{
	private static final long serialVersionUID = 1L;
	@Mandatory private WcTaskType taskType;

	public DuoTaskCreatedEvent(AppContext context, Operator operator, String projectId, ProjectWcTask task, WcTaskType taskType)
	{
		// The project ID comes from the caller, not from the task.
		super(context, operator, projectId, "00001_0000000012", task);
		this.taskType = taskType;
	}
	
	
	/**
	 * Prefers the task's creator delegate ID. When that value fails IdGenerator.isIDFormat, the
	 * task's own creator ID is returned instead, without a format check.
	 */
	public String getTaskCreatorID()
	{
		String taskCreatorID = task.getCreatorDelegateID();
		if (!IdGenerator.isIDFormat(taskCreatorID)) //fall back on 'real' creator id
			taskCreatorID = task.getCreatorID();
		return taskCreatorID;
	}

	public WcTaskType getTaskType()
	{
		return taskType;
	}


	public String getTaskName()
	{
		return task.getName();
	}


	@Override
	public String getCategory()
	{
		return "Task";
	}


	@Override
	public String getEventLabel()
	{
		return "Task created";
	}

}
