/*
 * Reports a change to a global project status. It holds the old and new status and the caller's
 * history comment, and dispatches to the watcher's status-changed callback.
 */
package com.dorviza.webcenter.eventbus.event.projectstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalProjectStatusChangedEvent extends DuoGlobalProjectStatusEvent {

	private static final long serialVersionUID = 1L;

	public GlobalProjectStatusChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, CustomProjectStatus oldStatus, CustomProjectStatus newStatus) {
		// The event ID is fixed here. Callers choose only the comment and the two statuses.
		super(context, operator, "00001_0000000135", versionComment, oldStatus, newStatus);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalProjectStatusChangedEvent(this);
	}

}
