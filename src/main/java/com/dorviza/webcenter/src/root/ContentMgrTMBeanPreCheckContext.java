/*
 * Pre-check context that keeps the acting user identity and a password recheck scope. It answers
 * approval-credential checks by passing both, with the given credentials, to LoginServiceBean.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.wcr.sso.mgmt.LoginServiceBean;
import com.dorviza.wcr.sso.mgmt.PasswordRecheckCallScope;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.textcontent.save.PreCheckContext;

public class ContentMgrTMBeanPreCheckContext implements PreCheckContext {

	String userIdentity;
	PasswordRecheckCallScope passwordRecheckCallScope;
	
	/**
	 * Package-private, so only code in this package can create a context.
	 */
	ContentMgrTMBeanPreCheckContext(String userIdentity, PasswordRecheckCallScope passwordRecheckCallScope){
		this.userIdentity = userIdentity;
		this.passwordRecheckCallScope = passwordRecheckCallScope;
	}

	@Override
	public PasswordRecheckFeedback validateApprovalCredentials(UserCredentials userCredentials) {
		// The login bean is looked up on each call rather than stored in the context.
		return LocalBeanFinder.find(LoginServiceBean.class).recheckApprovalCredentialsLocal(userIdentity, userCredentials, passwordRecheckCallScope);
	}
}
