/*
 * Records that a QATool was deleted, with the caller supplying the version comment. The deleted
 * tool is kept in the QAToolEvent base, so the target object ID is still read from it after
 * deletion. Watchers receive the event through onQAToolDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.qatool;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link QATool} has been deleted.
 */
public class QAToolDeletedEvent extends QAToolEvent {
	
	private static final long serialVersionUID = 1L;

	public QAToolDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			QATool qaTool) {
		super(context, operator, "00001_0000000179", versionComment, qaTool);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onQAToolDeletedEvent(this);
	}

}
