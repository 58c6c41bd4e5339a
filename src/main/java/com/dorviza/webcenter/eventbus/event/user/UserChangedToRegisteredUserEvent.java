/*
 * Event raised when a user is turned into a registered user. It carries only the user, via
 * UserEvent, and a fixed event code, with no before or after state. It reaches watchers through
 * onUserChangedToRegisteredUserEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserChangedToRegisteredUserEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user is changed to a registered user, concerns event code: 00001_0000000183
 * 
 */
public class UserChangedToRegisteredUserEvent extends UserEvent {
	private static final long serialVersionUID = 1L;


	/**
	 * The user reference is stored as given; no prior state is recorded.
	 */
	public UserChangedToRegisteredUserEvent(AppContext appCtx, Operator operator, User user) {
		super(appCtx, operator, "00001_0000000183", user);
	}

	
	/**
	 * The watcher receives this concrete type, so callers need no type checks.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserChangedToRegisteredUserEvent(this);
	}
}
