/*
 * Holds the error tags a password recheck can fail with: a blocked, expired or invalid password,
 * an unknown failure, or a sign-on setup that allows no recheck.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class PasswordRecheckErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    /**
     * Private, so the class only serves as a holder of its static constants.
     */
    private PasswordRecheckErrorTags() {
    }

    /**
     * The first argument of each constant repeats its field name, so keep both equal when
     * renaming.
     */
    public static final ErrorTag PASSWORD_RECHECK_BASIC_PASSWORD_BLOCKED = makeErrorTag("PASSWORD_RECHECK_BASIC_PASSWORD_BLOCKED",
            "Your password is blocked.");

    public static final ErrorTag PASSWORD_RECHECK_BASIC_PASSWORD_EXPIRED = makeErrorTag("PASSWORD_RECHECK_BASIC_PASSWORD_EXPIRED",
            "Your password has expired.");

    public static final ErrorTag PASSWORD_RECHECK_FAILED_UNKNOWN = makeErrorTag("PASSWORD_RECHECK_FAILED_UNKNOWN",
            "The password check failed.");

    public static final ErrorTag PASSWORD_RECHECK_INVALID_PASSWORD = makeErrorTag("PASSWORD_RECHECK_INVALID_PASSWORD",
            "The password is not valid.");

    public static final ErrorTag PASSWORD_RECHECK_USER_SSO_SETUP_NO_RECHECK = makeErrorTag("PASSWORD_RECHECK_USER_SSO_SETUP_NO_RECHECK",
            "The sign-on setup of the user does not allow a password check.");
}
