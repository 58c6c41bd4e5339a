/*
 * Usage-tracking event raised for a user whose password has been blocked. It stores the user
 * through UserEvent under its own fixed code and dispatches to the watcher's blocked-password
 * callback. It reports a "User" category with its own label. It mirrors the unblocked event except
 * for the code, the callback and the label text.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.user.UserEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserPasswordBlockedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired whenever the password of a user is blocked, concerns event code: 00001_0000000256
 * 
 */
public class UserPasswordBlockedEvent extends UserEvent implements UsageTrackingEvent {
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------------------------
	public UserPasswordBlockedEvent(AppContext appCtx, Operator operator, User modifiedUser) {
		// The code is fixed per class. The blocked and unblocked events differ here and in the
		// callback they call.
		super(appCtx, operator, "00001_0000000256", modifiedUser);
	}

	/**
	 * Routes to onUserPasswordBlockedEvent; a watcher receives this concrete type.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserPasswordBlockedEvent(this);
	}

	@Override
	public String getCategory() {
		return "User";
	}

	/**
	 * Label recorded by usage tracking; the category method above keeps the shared "User"
	 * grouping.
	 */
	@Override
	public String getEventLabel() {
		return "User password blocked";
	}
}
