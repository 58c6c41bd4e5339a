/*
 * Abstract task event that records a task's predecessor list as it was before a change, alongside
 * the current task held by TaskEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Vector;

public abstract class DuoTaskPredecessorsChangedEvent extends TaskEvent 
{

	private static final long serialVersionUID = 1L;
	@Mandatory
	private Vector<ProjectWcTask> origPredecessorsVector;		
	
	public DuoTaskPredecessorsChangedEvent(AppContext context, Operator operator, String projectID, ProjectWcTask task, Vector<ProjectWcTask> origPredecessors)
	{
		super(context, operator, projectID, "00001_0000000015", task);
		origPredecessorsVector = origPredecessors;
	}


	public Vector<ProjectWcTask> getOldPredecessorsList()
	{
		// Returns the vector passed to the constructor itself, not a copy.
		return origPredecessorsVector;
	}

}
