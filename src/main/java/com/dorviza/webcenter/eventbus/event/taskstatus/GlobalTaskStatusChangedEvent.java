/*
 * Status-change event carrying the old and new status through DuoGlobalTaskStatusEvent. The new
 * status becomes the base class's status, so getTargetObjectID reports the new status's object ID.
 * Dispatch calls the watcher's onGlobalTaskStatusChangedEvent with this event.
 */
package com.dorviza.webcenter.eventbus.event.taskstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalTaskStatusChangedEvent extends DuoGlobalTaskStatusEvent {

	private static final long serialVersionUID = 1L;

	public GlobalTaskStatusChangedEvent(AppContext ctx, Operator taskAction, HistoryVersionComment versionComment, WcStatus oldStatus,
			WcStatus newStatus) {
		super(ctx, taskAction, "00001_0000000138", versionComment, oldStatus, newStatus);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalTaskStatusChangedEvent(this);

	}

}
