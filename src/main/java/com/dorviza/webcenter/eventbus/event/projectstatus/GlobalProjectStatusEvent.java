/*
 * Common base for system events about a single global project status. Subclasses pass an event ID
 * and a version comment up to SystemEvent, and this class keeps the status, which also supplies
 * the event's target ID.
 */
package com.dorviza.webcenter.eventbus.event.projectstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class GlobalProjectStatusEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final CustomProjectStatus status; 


	public GlobalProjectStatusEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment, CustomProjectStatus status) {
		super(context, operator, eventID, versionComment);
		this.status = status;
	}


	public CustomProjectStatus getProjectStatus() {
		return status;
	}

	@Override
	public String getTargetObjectID() {
		return status.getObjectID();
	}
	
}
