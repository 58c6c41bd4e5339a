package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.user.UserEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserReactivatedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user is activated, concerns event code: 00001_0000000022. Please consider using
 * {@link UserReactivatedActiveUntilTimestampRemovedEvent} for the case "user is activated from removed timestamp"
 * 
 */

public class UserReactivatedEvent extends UserEvent implements UsageTrackingEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * UserReactivatedActiveUntilTimestampRemovedEvent goes through this constructor, so both
	 * events carry the same code.
	 */
	public UserReactivatedEvent(AppContext appCtx, Operator operator, User activatedUser) {
		super(appCtx, operator, "00001_0000000022", activatedUser);
	}

	
	/**
	 * A subclass overrides this to route elsewhere. A watcher that handles only this method does
	 * not see the timestamp-removal case.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserReactivatedEvent(this);
	}

	
	@Override
	public String getCategory() {
		return "User";
	}

	
	/**
	 * The timestamp-removal subclass inherits this label because it does not override it.
	 */
	@Override
	public String getEventLabel() {
		return "User activated";
	}
}
