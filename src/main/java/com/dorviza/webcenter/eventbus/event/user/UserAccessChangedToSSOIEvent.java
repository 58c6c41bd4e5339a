/*
 * Base for events that change a user's access to an SSO instance. It adds the user's previous SSO
 * configuration record to what UserSSOIEvent already carries: the user and the instance
 * configuration. Subclasses fix the event code and the watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Abstract event for allowing/denying user access to an SSO instance
 * 
 */
public abstract class UserAccessChangedToSSOIEvent extends UserSSOIEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * User-level SSO configuration as it was before the change, for watchers that need the prior
	 * state.
	 */
	@Mandatory
	private final SSOUserConfigRecord oldConfiguration;

	/**
	 * The eventId comes from the subclass and is passed between operator and user.
	 */
	public UserAccessChangedToSSOIEvent(AppContext appCtx, Operator operator, String eventId, User user, SSOUserConfigRecord oldConfiguration,
			SSOInstanceConfigRecord config) {
		super(appCtx, operator, eventId, user, config);
		this.oldConfiguration = oldConfiguration;
	}

	
	// --- Getter/Setter ---
	public SSOUserConfigRecord getOldConfiguration() {
		return oldConfiguration;
	}
}
