/*
 * Signals a login refused because the user has too many open sessions.
 */
package com.dorviza.webcenter.exceptions;

import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The user has more open sessions than allowed.
 */
public class TooManyOpenSessionsException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public TooManyOpenSessionsException(String message) {
        // The tag is fixed, and only the message varies.
        super(LoginErrorTags.LOGINFAILED_TOOMANYSESSIONS, message);
    }
}
