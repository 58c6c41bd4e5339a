/*
 * Usage-tracking event raised when a user's password is unblocked. It keeps the user through
 * UserEvent under its own fixed code and dispatches to the watcher's unblocked-password callback.
 * It reports the shared "User" category with its own label. It is the counterpart of the
 * blocked-password event and differs only in code, callback and label.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.user.UserEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserPasswordUnblockedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired whenever the password of a user is unblocked, concerns event code: 00001_0000000255
 * 
 */
public class UserPasswordUnblockedEvent extends UserEvent implements UsageTrackingEvent {
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------------------------
	public UserPasswordUnblockedEvent(AppContext appCtx, Operator operator, User modifiedUser) {
		// The code passed here is the only data besides the user. No previous blocking state is
		// stored on the event.
		super(appCtx, operator, "00001_0000000255", modifiedUser);
	}

	/**
	 * Double dispatch to onUserPasswordUnblockedEvent, so the watcher receives this type directly.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserPasswordUnblockedEvent(this);
	}

	@Override
	public String getCategory() {
		return "User";
	}

	/**
	 * This label is the text that separates it from the blocked variant in usage tracking.
	 */
	@Override
	public String getEventLabel() {
		return "User password unblocked";
	}
}
