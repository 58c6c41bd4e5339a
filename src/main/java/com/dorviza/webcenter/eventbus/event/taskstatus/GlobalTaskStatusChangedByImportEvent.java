/*
 * Status-change event for the import path that forwards the old and new status to
 * DuoGlobalTaskStatusEvent. It uses the same event-type code as GlobalTaskStatusChangedEvent, so
 * the two are told apart only by the watcher method that invokeMatchingEventWatcherMethod calls,
 * onGlobalTaskStatusChangedByImportEvent.
 */
package com.dorviza.webcenter.eventbus.event.taskstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalTaskStatusChangedByImportEvent extends DuoGlobalTaskStatusEvent {

	private static final long serialVersionUID = 1L;

	public GlobalTaskStatusChangedByImportEvent(AppContext ctx, Operator taskAction, HistoryVersionComment versionComment,
			WcStatus oldStatus, WcStatus newStatus) {
		super(ctx, taskAction, "00001_0000000138", versionComment, oldStatus, newStatus);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalTaskStatusChangedByImportEvent(this);

	}

}
