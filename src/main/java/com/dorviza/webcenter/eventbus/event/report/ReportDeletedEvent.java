/*
 * Records that a WcReport was deleted, with the caller supplying the version comment. The deleted
 * report stays in the ReportEvent base, so getTargetObjectID still reads its object ID. Watchers
 * receive the event through onReportDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.report;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link WcReport} has been deleted.
 */
public class ReportDeletedEvent extends ReportEvent {
	
	private static final long serialVersionUID = 1L;

	public ReportDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			WcReport report) {
		super(context, operator, "00001_0000000131", versionComment, report);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onReportDeletedEvent(this);
	}

}
