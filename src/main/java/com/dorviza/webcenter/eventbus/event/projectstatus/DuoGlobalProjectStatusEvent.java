/*
 * Base for global project status events that record a transition. GlobalProjectStatusEvent keeps
 * the new status and also uses it as the event target, while this class keeps the old status.
 */
package com.dorviza.webcenter.eventbus.event.projectstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoGlobalProjectStatusEvent extends GlobalProjectStatusEvent  {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final CustomProjectStatus oldStatus;

	public DuoGlobalProjectStatusEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment, CustomProjectStatus oldStatus, CustomProjectStatus newStatus) {
		super(context, operator, eventID, versionComment, newStatus);
		this.oldStatus = oldStatus;
	}

	
	public CustomProjectStatus getOldProjectStatus() {
		return oldStatus;
	}

	/**
	 * Alias for getProjectStatus. The new status returned here is the one whose object ID becomes
	 * the target ID.
	 */
	public CustomProjectStatus getNewProjectStatus() {
		return getProjectStatus();
	}

}
