/*
 * Event for the cleanup tool stopping; it adds no data beyond what SystemEvent stores, returns a
 * null target object ID, and routes itself to the watcher's onCleanupToolStoppedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class CleanupToolStoppedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	public CleanupToolStoppedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment) {
		// Reuses the identifier string of CleanupToolStartedEvent.
		super(context, operator, "00001_0000000168", versionComment);
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onCleanupToolStoppedEvent(this);
	}
}
