/*
 * Reports the creation of a global project status. It uses a freshly built HistoryVersionComment
 * and overrides the extra dependency check hook to return true.
 */
package com.dorviza.webcenter.eventbus.event.projectstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalProjectStatusCreatedEvent extends GlobalProjectStatusEvent {

	private static final long serialVersionUID = 1L;

	public GlobalProjectStatusCreatedEvent(AppContext context, Operator operator, CustomProjectStatus projectStatus) {
		// Callers cannot supply a comment here, because a new HistoryVersionComment is built for
		// each event.
		super(context, operator, "00001_0000000136", new HistoryVersionComment(), projectStatus);
	}

	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalProjectStatusCreatedEvent(this);
	}

}
