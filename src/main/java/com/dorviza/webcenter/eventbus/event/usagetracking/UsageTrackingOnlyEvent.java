/*
 * Base class for bus events that only feed usage tracking. Dispatching to event watchers does
 * nothing, so subclasses produce tracking data but no watcher handler runs for them.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class UsageTrackingOnlyEvent extends EBEvent implements UsageTrackingEvent {

	public static final String unspecifiedEventId = "";
	
	protected UsageTrackingOnlyEvent(AppContext context, Operator initiatingUser, String eventId) {
		super(context, initiatingUser, eventId);
		
	}

	/**
	 * Left empty, so no watcher method runs for this event or for any subclass that does not
	 * override it.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		
	}
	
}
