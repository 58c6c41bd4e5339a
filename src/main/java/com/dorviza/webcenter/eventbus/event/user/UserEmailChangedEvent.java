/*
 * Before-and-after event for an email change. Through DuoUserEvent the old user is kept alongside
 * the new one, which UserEvent exposes as getUser(). Watchers receive the event via
 * onUserEmailChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserEmailChangedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user's mail is changed, concerns event code: 00001_0000000020
 * 
 */
public class UserEmailChangedEvent extends DuoUserEvent {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * The order is old, then new. Swapping them would make getUser() return the state before the
	 * change.
	 */
	public UserEmailChangedEvent(AppContext appCtx, Operator operator, User oldUser, User user) {
		super(appCtx, operator, "00001_0000000020", oldUser, user);
	}

	
	/**
	 * Routes to the email-change callback.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserEmailChangedEvent(this);
	}
}
