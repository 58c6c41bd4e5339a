/*
 * Holds the error tags for a password reset request, covering user lookup, system users, e-mail
 * delivery and too many requests; no message takes arguments.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ForgotPasswordErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private ForgotPasswordErrorTags() {
    }

    public static final ErrorTag FORGOTPASSWORD_FAILED_TO_SEND_EMAIL = makeErrorTag("FORGOTPASSWORD_FAILED_TO_SEND_EMAIL",
            "The e-mail could not be sent.");

    /**
     * Lookup matched more than one user; FORGOTPASSWORD_NO_USER_FOUND below covers a match of
     * none.
     */
    public static final ErrorTag FORGOTPASSWORD_MULTIPLE_USERS_FOUND = makeErrorTag("FORGOTPASSWORD_MULTIPLE_USERS_FOUND",
            "More than one user was found.");

    public static final ErrorTag FORGOTPASSWORD_NO_USER_FOUND = makeErrorTag("FORGOTPASSWORD_NO_USER_FOUND",
            "No user was found.");

    public static final ErrorTag FORGOTPASSWORD_SYSTEM_USER = makeErrorTag("FORGOTPASSWORD_SYSTEM_USER",
            "The password of a system user cannot be reset.");

    /**
     * The message asks the caller to try again later and names no wait time.
     */
    public static final ErrorTag FORGOTPASSWORD_TOO_MANY_REQUESTS = makeErrorTag("FORGOTPASSWORD_TOO_MANY_REQUESTS",
            "Too many requests. Try again later.");
}
