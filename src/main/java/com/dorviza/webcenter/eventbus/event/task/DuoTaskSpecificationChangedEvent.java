/*
 * Abstract task event for specification changes, carrying old and new task snapshots plus a map
 * from String keys to OldNewValueContainer entries for the changed attributes.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public abstract class DuoTaskSpecificationChangedEvent extends DuoTaskEvent
{

	private static final long serialVersionUID = 1L;
	@Mandatory
	private Map<String, OldNewValueContainer> changedAttributes;

	public DuoTaskSpecificationChangedEvent(AppContext context, Operator operator, String projectId, ProjectWcTask oldTask, ProjectWcTask newTask, Map<String, OldNewValueContainer> changedAttributes)
	{
		super(context, operator, projectId, "00001_0000000031", oldTask, newTask);
		// The map is stored by reference, so a caller that modifies it after raising the event
		// changes what watchers see.
		this.changedAttributes = changedAttributes;
	}
	
	public Map<String, OldNewValueContainer> getChangedAttributes()
	{
		return changedAttributes;
	}
	
}
