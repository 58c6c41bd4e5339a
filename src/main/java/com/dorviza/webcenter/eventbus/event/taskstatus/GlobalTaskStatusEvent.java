/*
 * Base for system events about a single status. Subclasses supply the event-type code and the
 * comment, while this class keeps the status and derives the event's target object ID from it.
 */
package com.dorviza.webcenter.eventbus.event.taskstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Global event that has a status field
 *
 */
public abstract class GlobalTaskStatusEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked mandatory and dereferenced by getTargetObjectID, so a null status makes that call
	 * throw NullPointerException. DuoGlobalTaskStatusEvent fills it with the new status.
	 */
	@Mandatory
	private final WcStatus status;
	
	public GlobalTaskStatusEvent(AppContext ctx, Operator taskAction, String eventType,
			HistoryVersionComment versionComment, WcStatus status) {
		super(ctx, taskAction, eventType, versionComment);
		this.status = status;
	}
	
	public WcStatus getStatus() {return status;}

	@Override
	public String getTargetObjectID() {
		return status.getObjectID();
	}
}
