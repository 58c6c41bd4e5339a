/*
 * Status-creation event holding one status. The constructor takes no comment, so it hands the base
 * class a newly built, non-null HistoryVersionComment. Dispatch calls the watcher's
 * onGlobalTaskStatusCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.taskstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalTaskStatusCreatedEvent extends GlobalTaskStatusEvent {

	private static final long serialVersionUID = 1L;

	public GlobalTaskStatusCreatedEvent(AppContext ctx, Operator taskAction, WcStatus taskStatus) {
		//there is no versionComment
		super(ctx, taskAction, "00001_0000000139", new HistoryVersionComment(), taskStatus);
	}

	/**
	 * Overrides the inherited hook to return true unconditionally, whatever the event's fields
	 * hold.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalTaskStatusCreatedEvent(this);

	}

}
