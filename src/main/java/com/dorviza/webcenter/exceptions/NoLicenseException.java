package com.dorviza.webcenter.exceptions;

import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * No licence is free for the action; without a tag of its own it says that all licences are in use.
 */
public class NoLicenseException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public NoLicenseException() {
        super(LoginErrorTags.ALL_LICS_USED);
    }

    public NoLicenseException(String message) {
        super(LoginErrorTags.ALL_LICS_USED, message);
    }

    public NoLicenseException(ErrorTag tag) {
        super(tag);
    }

    protected NoLicenseException(ErrorTag tag, String message) {
        super(tag, message);
    }
}
