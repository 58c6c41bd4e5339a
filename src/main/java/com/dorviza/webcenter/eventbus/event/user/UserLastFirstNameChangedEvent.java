/*
 * Before-and-after event for a change to a user's last or first name. DuoUserEvent keeps the old
 * user and UserEvent the new one. The event code is fixed here, and watchers are reached via
 * onUserLastFirstNameChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserLastFirstNameChangedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user's lastname or firstname is modified, concerns event code: 00001_0000000019
 * 
 */
public class UserLastFirstNameChangedEvent extends DuoUserEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Old user first, new user second. The new user becomes getUser() and the old one
	 * getOldUser().
	 */
	public UserLastFirstNameChangedEvent(AppContext appCtx, Operator operator, User oldUser, User user) {
		super(appCtx, operator, "00001_0000000019", oldUser, user);
	}

	
	/**
	 * Routes to the name-change callback.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserLastFirstNameChangedEvent(this);
	}
}
