/*
 * User event raised on reactivation that both notifies watchers and supplies usage-tracking data.
 * Its parent is UserEvent, so it reuses the user-count helper statically instead of inheriting it.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UsageTrackingEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserCountsChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.gson.JsonObject;

public class UserReactivatedEvent extends UserEvent implements UsageTrackingEvent {

	private static final long serialVersionUID = 1L;

	public UserReactivatedEvent(AppContext context, Operator initiatingUser, User userContext) {
		// The fixed id is the one the count helper labels as activated.
		super(context, initiatingUser, "00001_0000000022", userContext);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onUserReactivatedEvent(this);
	}


	@Override
	public JsonObject getUsageTrackingData(EBEvent event) {
		// Calls the interface default directly, bypassing any implementation inherited through
		// UserEvent.
		JsonObject data = UsageTrackingEvent.super.getUsageTrackingData(event);
		return UserCountsChangedEvent.setUserCountsData(data, getEventId(), context);
	}
	
}
