/*
 * Records that a WcReport was created. It builds its own HistoryVersionComment with the
 * no-argument constructor instead of taking one from the caller, and routes itself to
 * onReportCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.report;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link WcReport} has been created.
 */
public class ReportCreatedEvent extends ReportEvent {

	private static final long serialVersionUID = 1L;

	public ReportCreatedEvent(AppContext context, Operator operator, WcReport report) {
		super(context, operator, "00001_0000000129", new HistoryVersionComment(), report);
	}

	/**
	 * Always true for creation; the changed and deleted report events do not override this and
	 * keep the inherited behavior.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onReportCreatedEvent(this);
	}

}
