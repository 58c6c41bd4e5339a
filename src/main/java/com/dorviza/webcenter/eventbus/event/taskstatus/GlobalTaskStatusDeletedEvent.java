/*
 * Status-deletion event holding the removed status and the caller's version comment, under its own
 * event-type code, distinct from the created and changed variants. Its target object ID comes from
 * that status through GlobalTaskStatusEvent, and dispatch calls the watcher's
 * onGlobalTaskStatusDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.taskstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalTaskStatusDeletedEvent extends GlobalTaskStatusEvent {
	
	private static final long serialVersionUID = 1L;

	public GlobalTaskStatusDeletedEvent(AppContext ctx, Operator taskAction, HistoryVersionComment versionComment, WcStatus taskStatus) {
		super(ctx, taskAction, "00001_0000000140", versionComment, taskStatus);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalTaskStatusDeletedEvent(this);
	}

}
