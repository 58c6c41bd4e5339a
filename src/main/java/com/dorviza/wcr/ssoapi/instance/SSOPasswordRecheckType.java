package com.dorviza.wcr.ssoapi.instance;

public enum SSOPasswordRecheckType {
    NONE,
    BASIC,
    EXTERNAL,
    /** The password cannot be rechecked, e.g. for a user logged on with a token. */
    ERROR
}
