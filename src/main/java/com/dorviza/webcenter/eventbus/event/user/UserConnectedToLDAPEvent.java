/*
 * Event raised when a user is connected to LDAP. It holds only the user and a fixed event code
 * through UserEvent and dispatches to onUserConnectedToLDAPEvent. The disconnect event has the
 * same shape with its own code and callback.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserConnectedToLDAPEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user is connected to LDAP, concerns event code: 00001_0000000023
 * 
 */
public class UserConnectedToLDAPEvent extends UserEvent {
	private static final long serialVersionUID = 1L;


	/**
	 * The user passed is the one now connected; no earlier state is stored.
	 */
	public UserConnectedToLDAPEvent(AppContext appCtx, Operator operator, User user) {
		super(appCtx, operator, "00001_0000000023", user);
	}
	

	/**
	 * Double dispatch, so the watcher receives this concrete type.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserConnectedToLDAPEvent(this);
	}
}
