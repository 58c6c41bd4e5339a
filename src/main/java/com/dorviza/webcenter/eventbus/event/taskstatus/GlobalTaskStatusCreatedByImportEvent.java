/*
 * Status-creation event for the import path, holding one status and a MigrationChangeComment,
 * which the super call accepts as a HistoryVersionComment. It shares its event-type code with
 * GlobalTaskStatusCreatedEvent, and dispatch goes to the watcher's
 * onGlobalTaskStatusCreatedByImportEvent.
 */
package com.dorviza.webcenter.eventbus.event.taskstatus;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalTaskStatusCreatedByImportEvent extends GlobalTaskStatusEvent {

	private static final long serialVersionUID = 1L;

	public GlobalTaskStatusCreatedByImportEvent(AppContext ctx, Operator taskAction, MigrationChangeComment versionComment, WcStatus taskStatus) {
		super(ctx, taskAction, "00001_0000000139", versionComment, taskStatus);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalTaskStatusCreatedByImportEvent(this);
	}

}
