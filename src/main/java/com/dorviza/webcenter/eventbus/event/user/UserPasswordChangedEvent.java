/*
 * Event raised when a user's password is changed. It carries only the user, with no old value, and
 * shares its event code with the reset-password event. Watchers tell the two apart by callback.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserPasswordChangedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user's password is changed, concerns event code: 00001_0000000038
 * 
 */
public class UserPasswordChangedEvent extends UserEvent {
	private static final long serialVersionUID = 1L;

	
	/**
	 * No password data is stored, only the user reference and the fixed code.
	 */
	public UserPasswordChangedEvent(AppContext appCtx, Operator operator, User user) {
		super(appCtx, operator, "00001_0000000038", user);
	}

	
	/**
	 * The callback, not the shared code, marks this as a change rather than a reset.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserPasswordChangedEvent(this);
	}
}
