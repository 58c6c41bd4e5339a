/*
 * Event raised when a user is no longer allowed to access an SSO instance. It passes its own event
 * code, the previous user configuration and the instance configuration up to
 * UserAccessChangedToSSOIEvent. It dispatches to the denied-access watcher callback.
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
 * <b>UserDeniedAccessToSSOIEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event when a user is not allowed to access an SSOI any more
 * 
 */
public class UserDeniedAccessToSSOIEvent extends UserAccessChangedToSSOIEvent {
	private static final long serialVersionUID = 1L;


	/**
	 * oldConfiguration keeps the user's configuration before access was removed, for watchers that
	 * need what was in place.
	 */
	public UserDeniedAccessToSSOIEvent(AppContext appCtx, Operator operator, User user, SSOUserConfigRecord oldConfiguration, SSOInstanceConfigRecord config) {
		super(appCtx, operator, "00001_0000000045", user, oldConfiguration, config);
	}

	
	/**
	 * Double dispatch to the denied-access callback.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserDeniedAccessToSSOIEvent(this);
	}
}
