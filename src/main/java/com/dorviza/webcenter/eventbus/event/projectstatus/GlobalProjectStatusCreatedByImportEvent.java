/*
 * Reports a global project status created by an import. The migration comment serves as the
 * version comment, and the created status becomes the event target.
 */
package com.dorviza.webcenter.eventbus.event.projectstatus;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalProjectStatusCreatedByImportEvent extends GlobalProjectStatusEvent {

	private static final long serialVersionUID = 1L;

	public GlobalProjectStatusCreatedByImportEvent(AppContext context, Operator operator, MigrationChangeComment acTrCreationComment, CustomProjectStatus projectStatus) {
		// A MigrationChangeComment is accepted where the parent expects a HistoryVersionComment,
		// so it is a subtype of it. The event ID matches the one in
		// GlobalProjectStatusCreatedEvent.
		super(context, operator, "00001_0000000136", acTrCreationComment, projectStatus);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalProjectStatusCreatedByImportEvent(this);
	}
	
}
