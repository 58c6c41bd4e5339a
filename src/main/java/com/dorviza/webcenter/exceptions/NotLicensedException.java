package com.dorviza.webcenter.exceptions;

import com.dorviza.wcr.sso.mgmt.LoginErrorTags;

/**
 * No valid licence could be loaded at all, as opposed to all licences being in use.
 */
public class NotLicensedException extends NoLicenseException {

    private static final long serialVersionUID = 1L;

    public NotLicensedException(String message) {
        super(LoginErrorTags.NOTLICENSED, message);
    }
}
