/*
 * Records that a WcReport was changed. The pre-change report is held here and the current one in
 * the ReportEvent base, which supplies the target object ID. Its constructor fixes the event ID,
 * so ReportChangedComplexEvent, which calls it, inherits the same ID.
 */
package com.dorviza.webcenter.eventbus.event.report;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link WcReport} has been changed.
 */
public class ReportChangedEvent extends ReportEvent {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Pre-change snapshot; the current report is returned by getReport() in the base.
	 */
	@Mandatory
	private final WcReport oldReport;

	public ReportChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			WcReport report, WcReport oldReport) {
		super(context, operator, "00001_0000000130", versionComment, report);

		this.oldReport = oldReport;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onReportChangedEvent(this);
	}

	public WcReport getOldReport() {
		return oldReport;
	}

}
