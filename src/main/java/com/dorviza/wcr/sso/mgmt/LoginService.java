package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPostLoginValidation;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.oauth.TokenInfo;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.valvonex.wc.ejb.ErrorTag;

public interface LoginService {
    /**
     * Name under which this bean is bound. RemoteBeanFinder.find(LoginService.class) in
     * SSOWebUtilCrossWebApps resolves it by class.
     */
    String JNDI_NAME = "webcenter/ejb/LoginService";

    /**
     * Authenticates the given user. As PasswordManager allows for external authentication methods, this method
     * authenticates the user from the internal as well as from external systems (SSO).
     *
     * @param req
     *            SSO http request
     * @param hostUrl
     *            relative url to autologin url
     * @param loginMethod
     *            login method
     * @return login response describing the authentication outcome
     */
    LoginResponse authenticate(SSOHttpRequest req, String hostUrl,
            LoginMethod.LoginBy loginMethod, boolean isLoginPageFirstRequiest);

    /**
     * Log out
     *
     * @param hostUrl
     *            relative url to autologin url
     * @param req
     *            SSO http request
     * @return redirect to xhtml or null if normal login page is wanted
     */
    LoginResponse logout(String hostUrl, SSOHttpRequest req);

    /**
     * Runs the post-login validation of the SSO instance named by ssoiid against this request.
     */
    SSOInstanceWithPostLoginValidation.PostLoginValidationResult validate(String ssoiid,
            SSOHttpRequest req);

    /**
     * Boolean outcome paired with an ErrorTag for the given SSO instance id.
     */
    Pair<Boolean, ErrorTag> recheckPassword(String ssoiid, String password);

    /**
     * Has the SSO instance of the session loginID authenticate its user again with this request;
     * the answer carries what the instance sends the browser (for example to its provider).
     */
    LoginResponse reauthenticate(String loginID, SSOHttpRequest req);

    /**
     * Rechecks the credentials an approver of the session loginID gives to sign an approval,
     * with the electronic signature settings of approvals.
     */
    PasswordRecheckFeedback recheckApprovalCredentials(String loginID, UserCredentials userCredentials);

    /**
     * A session for the user a validated bearer token names (its signature, expiry and subject are
     * checked here), outside the licence count; the token is kept with the session.
     */
    Login getLoginFromBearerToken(TokenInfo tokenInfo);
}
