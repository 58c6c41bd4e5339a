/*
 * After a password change event's transaction, ends the user's other sessions through the shared
 * AccessControlMgr instance, inside an EjbSetup context, and records PASSWORD_CHANGED as the
 * logout reason.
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
public class UserProfileListener extends EventBusWatcherSpecificEvents {
    @Override
    public void onUserPasswordChangedEvent(UserPasswordChangedEvent event) {
        // The negated IS_CURRENT_SESSION predicate chooses which sessions end, so the session that
        // made the change stays logged in.
        event.afterTransaction(() ->
                EjbSetup.withContextNoReturn(ctx -> AccessControlMgr.getInstance()
                        //log out from all other sessions
                        .logoutUser(ctx, event.getUser().getObjectID(),
                                LoginMethod.LogoutBy.PASSWORD_CHANGED,
                                WCRAuthorisationValidator.IS_CURRENT_SESSION.negate())));
    }
}
