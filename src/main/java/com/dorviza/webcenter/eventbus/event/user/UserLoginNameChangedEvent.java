/*
 * Before-and-after event for a change of a user's login name. The old user is kept by DuoUserEvent
 * and the new user by UserEvent under a fixed code. Watchers receive it through
 * onUserLoginNameChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserLoginNameChangedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user's loginName is changed, concern event code: 00001_0000000018
 * 
 */
public class UserLoginNameChangedEvent extends DuoUserEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Passing the arguments in reverse would report the old login name as the current one through
	 * getUser().
	 */
	public UserLoginNameChangedEvent(AppContext appCtx, Operator operator, User oldUser, User user) {
		super(appCtx, operator, "00001_0000000018", oldUser, user);
	}

	
	/**
	 * Double dispatch to the login-name callback.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserLoginNameChangedEvent(this);
	}
}
