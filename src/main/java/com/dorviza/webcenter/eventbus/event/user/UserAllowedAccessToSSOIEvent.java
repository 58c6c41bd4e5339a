/*
 * Event raised when a user is granted access to an SSO instance. It fixes its event code and
 * passes the previous user configuration and the instance configuration up to
 * UserAccessChangedToSSOIEvent. It routes to the allowed-access watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserAllowedAccessToSSOIEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event when a user is allowed to access an SSOI
 * 
 */
public class UserAllowedAccessToSSOIEvent extends UserAccessChangedToSSOIEvent {
	private static final long serialVersionUID = 1L;


	/**
	 * The argument order differs from the parent: here the code is inserted between the operator
	 * and the user.
	 */
	public UserAllowedAccessToSSOIEvent(AppContext appCtx, Operator operator, User user, SSOUserConfigRecord oldConfiguration, SSOInstanceConfigRecord config) {
		super(appCtx, operator, "00001_0000000044", user, oldConfiguration, config);
	}

	
	/**
	 * Double dispatch to the allowed-access callback.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserAllowedAccessToSSOIEvent(this);
	}
}
