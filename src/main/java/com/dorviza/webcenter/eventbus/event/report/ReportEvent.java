/*
 * Shared base for WcReport events: it stores the report the event concerns and reports that
 * report's object ID as the event target. Each subclass passes its own fixed event ID string and a
 * version comment up to SystemEvent.
 */
package com.dorviza.webcenter.eventbus.event.report;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Abstract base class for all events involving a {@link WcReport}.
 */
public abstract class ReportEvent extends SystemEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private final WcReport report;

	public ReportEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment,
			WcReport report) {
		super(context, operator, eventID, versionComment);
		this.report = report;	}

	public WcReport getReport() {
		return report;
	}

	/**
	 * Throws NullPointerException if the report was null.
	 */
	@Override
	public String getTargetObjectID() {
		return report.getObjectID();
	}

}
