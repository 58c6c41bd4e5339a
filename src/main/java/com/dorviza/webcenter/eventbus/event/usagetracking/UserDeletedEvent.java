/*
 * Usage-tracking event raised when a user is deleted. The constructor fixes the event code and
 * hands the deleted user to UserEvent, which stores it for getUser(). Watchers receive the event
 * through onUserDeletedEvent. The category and label methods give usage tracking fixed text to
 * record.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.user.UserEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserDeletedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired whenever a user is deleted, concerns event code: 00001_0000000017
 * 
 */
public class UserDeletedEvent extends UserEvent implements UsageTrackingEvent {
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------------------------
	public UserDeletedEvent(AppContext appCtx, Operator operator, User modifiedUser) {
		// The event code is fixed here, so callers pass only the context, the operator and the
		// affected user.
		super(appCtx, operator, "00001_0000000017", modifiedUser);
	}

	
	/**
	 * Double-dispatch hook: the watcher's deletion callback receives this exact type, so neither
	 * side needs a cast or an instanceof check.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserDeletedEvent(this);
	}

	
	@Override
	public String getCategory() {
		return "User";
	}

	
	/**
	 * Label text for usage tracking. The category stays "User", as in the other user events of
	 * this package.
	 */
	@Override
	public String getEventLabel() {
		return "User deleted";
	}
}
