/*
 * Records that a QATool was created. It builds its own HistoryVersionComment with the no-argument
 * constructor instead of taking one from the caller, and routes itself to onQAToolCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.qatool;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link QATool} has been created.
 */
public class QAToolCreatedEvent extends QAToolEvent {

	private static final long serialVersionUID = 1L;

	public QAToolCreatedEvent(AppContext context, Operator operator, QATool qaTool) {
		super(context, operator, "00001_0000000178", new HistoryVersionComment(), qaTool);
	}

	/**
	 * Always true for creation; the changed and deleted tool events do not override this and keep
	 * the inherited behavior.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onQAToolCreatedEvent(this);
	}

}
