/*
 * Event raised when a user's configuration on an SSO instance changes. Unlike the access events,
 * it extends UserSSOIEvent directly, so it carries the user and the instance configuration but no
 * previous user configuration record. It fixes its event code and dispatches to
 * onUserConfigChangedOfSSOIEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserConfigChangedOfSSOIEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event when user configuration of an SSOI is changed
 * 
 */
public class UserConfigChangedOfSSOIEvent extends UserSSOIEvent {
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------------------------
	public UserConfigChangedOfSSOIEvent(AppContext appCtx, Operator operator, User user, SSOInstanceConfigRecord config) {
		// The code sits between operator and user, the same parameter order that
		// UserAccessChangedToSSOIEvent uses for UserSSOIEvent.
		super(appCtx, operator, "00001_0000000046", user, config);
	}

	
	/**
	 * Routes to the configuration-change callback, separate from the three access callbacks.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserConfigChangedOfSSOIEvent(this);
	}
}
