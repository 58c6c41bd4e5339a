package com.dorviza.webcenter.eventbus.event.taskstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Global event that has both an old and a new value of the same type
 * (i.e. task status).
 *
 */
public abstract class DuoGlobalTaskStatusEvent extends GlobalTaskStatusEvent {
	
	private static final long serialVersionUID = 1L;

	private final WcStatus oldStatus; //can be null
	
	/**
	 * The new status goes to the parent, so getNewStatus and getTargetObjectID both read it; only
	 * the old status is held here.
	 */
	public DuoGlobalTaskStatusEvent(AppContext appCtx, Operator taskAction, String eventType,
			HistoryVersionComment versionComment, WcStatus oldStatus, WcStatus newStatus) {
		super(appCtx, taskAction, eventType, versionComment, newStatus);
		this.oldStatus = oldStatus;
	}
	
	public WcStatus getOldStatus() {return oldStatus;}
	
	public WcStatus getNewStatus() {return getStatus();}

}
