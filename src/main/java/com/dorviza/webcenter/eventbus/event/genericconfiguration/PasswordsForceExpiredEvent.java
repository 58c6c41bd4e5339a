/*
 * Signals that passwords were force-expired; apart from what SystemEvent keeps from the context,
 * operator and version comment, the event holds no data, and it dispatches to
 * onPasswordsForceExpiredEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

@SuppressWarnings("unused")
public class PasswordsForceExpiredEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The event has no payload of its own, so the constructor only passes its arguments to the
	 * superclass.
	 */
	public PasswordsForceExpiredEvent(AppContext context, Operator operator, HistoryVersionComment versionComment) {
		super(context, operator, "00001_0000000096", versionComment);
	}
	
	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onPasswordsForceExpiredEvent(this);
	}

}
