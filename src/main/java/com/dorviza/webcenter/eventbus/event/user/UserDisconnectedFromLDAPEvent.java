/*
 * Event raised when a user is disconnected from LDAP. It mirrors the connect event: the user and a
 * fixed event code are stored through UserEvent. Watchers are reached through
 * onUserDisconnectedFromLDAPEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserDisconnectedFromLDAPEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user is disconnected from LDAP, concerns event code: 00001_0000000024
 * 
 */
public class UserDisconnectedFromLDAPEvent extends UserEvent {
	private static final long serialVersionUID = 1L;


	/**
	 * Only the user is kept; no LDAP details travel with the event.
	 */
	public UserDisconnectedFromLDAPEvent(AppContext appCtx, Operator operator, User user) {
		super(appCtx, operator, "00001_0000000024", user);
	}

	
	/**
	 * The watcher callback, together with the code, separates this event from the connect event.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserDisconnectedFromLDAPEvent(this);
	}
}
