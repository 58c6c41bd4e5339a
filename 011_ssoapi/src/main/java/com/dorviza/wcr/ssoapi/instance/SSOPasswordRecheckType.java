package com.dorviza.wcr.ssoapi.instance;

public enum SSOPasswordRecheckType {
    NONE,
    BASIC,
    EXTERNAL
}
