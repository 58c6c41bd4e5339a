/*
 * Shared base for QATool events: it stores the tool the event concerns and reports that tool's
 * object ID as the event target. Each subclass passes its own fixed event ID string and a version
 * comment up to SystemEvent.
 */
package com.dorviza.webcenter.eventbus.event.qatool;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Abstract base class for all events involving a {@link QATool}.
 */
public abstract class QAToolEvent extends SystemEvent {
	private static final long serialVersionUID = 1L;

	
	@Mandatory
	private final QATool qaTool;

	public QAToolEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment,
			QATool qaTool) {
		super(context, operator, eventID, versionComment);
		this.qaTool = qaTool;	}

	public QATool getQATool() {
		return qaTool;
	}

	/**
	 * Throws NullPointerException if the tool was null.
	 */
	@Override
	public String getTargetObjectID() {
		return qaTool.getObjectID();
	}

}
