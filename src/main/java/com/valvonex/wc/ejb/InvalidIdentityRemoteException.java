/*
 * Carries the login INVALID_IDENTITY tag when built from a message alone, so callers can match the
 * refusal by tag; the deprecated constructor takes a free-form id instead.
 */
package com.valvonex.wc.ejb;

import com.dorviza.wcr.sso.mgmt.LoginErrorTags;

/**
 * The caller's identity (session) is missing or not valid.
 */
public class InvalidIdentityRemoteException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public InvalidIdentityRemoteException(String message) {
        super(LoginErrorTags.INVALID_IDENTITY, message);
    }

    @Deprecated
    public InvalidIdentityRemoteException(String id, String message) {
        super(id, message);
    }
}
