/*
 * Every constructor passes LoginErrorTags.LOGINFAILED, so all login failures share one tag and
 * differ only in the optional message and cause.
 */
package com.dorviza.webcenter.exceptions;

import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The user could not be logged on.
 */
public class LoginFailedException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public LoginFailedException() {
        super(LoginErrorTags.LOGINFAILED);
    }

    public LoginFailedException(String message) {
        super(LoginErrorTags.LOGINFAILED, message);
    }

    /**
     * Keeps the underlying failure as the cause alongside the message.
     */
    public LoginFailedException(String message, Throwable cause) {
        super(LoginErrorTags.LOGINFAILED, message, cause);
    }
}
