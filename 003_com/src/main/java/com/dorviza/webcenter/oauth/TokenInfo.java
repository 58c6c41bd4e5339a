package com.dorviza.webcenter.oauth;

import java.io.Serializable;

/**
 * Object representing an Authentication token / ID
 *
 */
public class TokenInfo implements Serializable {

    /**
     * generated
     */
    private static final long serialVersionUID = -4943374652182277262L;

    /**
     * The token representing the value that specifies the authorization or caller
     */
    private String token;

    /**
     * The caller if present. If the caller is specified then we check if we possibly need to elevate the permission
     * given the callers impact on the Permission based on the content type
     */
    private String caller;

    public TokenInfo(String token, String caller) {
        this.token = token;
        this.caller = caller;
    }

    public String getToken() {
        return token;
    }

    public String getCaller() {
        return caller;
    }
}
