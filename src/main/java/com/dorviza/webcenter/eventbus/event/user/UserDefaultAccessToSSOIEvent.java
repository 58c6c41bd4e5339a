/*
 * Event raised when a user's access to an SSO instance is reset to the default. Like the allowed
 * and denied variants, it carries the previous user configuration and the instance configuration
 * through UserAccessChangedToSSOIEvent. It differs from them only in its event code and watcher
 * callback.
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
 * <b>UserDefaultAccessToSSOIEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event when a user's access to an SSOI is reset to default
 * 
 */
public class UserDefaultAccessToSSOIEvent extends UserAccessChangedToSSOIEvent {
	private static final long serialVersionUID = 1L;
	

	/**
	 * oldConfiguration is the record before the reset. config describes the instance and is
	 * forwarded unchanged to UserSSOIEvent.
	 */
	public UserDefaultAccessToSSOIEvent(AppContext appCtx, Operator operator, User user, SSOUserConfigRecord oldConfiguration, SSOInstanceConfigRecord config) {
		super(appCtx, operator, "00001_0000000047", user, oldConfiguration, config);
	}

	
	/**
	 * Routes to the default-access callback rather than the allowed or denied ones.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserDefaultAccessToSSOIEvent(this);
	}
}
