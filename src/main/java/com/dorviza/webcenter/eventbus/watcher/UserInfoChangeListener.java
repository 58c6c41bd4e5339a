/*
 * Stateless bean that watches the event bus for password changes. The logout of the user's other
 * sessions is deferred until the event's transaction completes rather than run inside it.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.ejb.util.auth.WCRAuthorisationValidator;
import com.dorviza.webcenter.eventbus.event.user.UserPasswordChangedEvent;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class UserInfoChangeListener extends EventBusWatcherSpecificEvents {

	@Override
	public void onUserPasswordChangedEvent(UserPasswordChangedEvent event) {
		// after the transaction, log the user out of all sessions except the current one
		event.afterTransaction(() -> {
			// The deferred work gets its own context from EjbSetup instead of reusing one from the
			// event.
			EjbSetup.withContextNoReturn((ctx) -> {
				AccessControlMgr.getInstance().logoutUser(ctx, event.getUser().getObjectID(), LoginMethod.LogoutBy.PASSWORD_CHANGED, WCRAuthorisationValidator.IS_CURRENT_SESSION.negate()); 
			});
		});
	}
	
}
