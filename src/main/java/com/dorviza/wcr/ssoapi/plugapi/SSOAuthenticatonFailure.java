package com.dorviza.wcr.ssoapi.plugapi;

/**
 * authentication failure.
 */
public final class SSOAuthenticatonFailure implements SSOResponse {

    /** a message for informational purpose */
    public final String message;

    /**
     * The only mutable field; stays null unless set by the two-argument constructor or
     * setUsedUserName.
     */
    private String userNameUsed;

    /**
     * @param message the informational message
     */
    public SSOAuthenticatonFailure(String message) {
        this.message = message;
    }

    /**
     * @param message the informational message
     */
    public SSOAuthenticatonFailure(String message, String userNameUsed) {
        this.message = message;
        this.userNameUsed = userNameUsed;
    }

    public String getUsedUserName() {
        return userNameUsed;
    }

    /**
     * Lets a caller attach the attempted user name after the failure was built.
     */
    public void setUsedUserName(String userNameUsed) {
        this.userNameUsed = userNameUsed;
    }

}
