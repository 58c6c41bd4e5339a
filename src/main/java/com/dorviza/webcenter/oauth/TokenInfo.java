package com.dorviza.webcenter.oauth;

import com.dorviza.webcenter.enums.JwtTokenType;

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

    /** The kind of token, named in its audience; set when the token is validated. */
    private JwtTokenType tokenType;

    /** The host the token was validated for. */
    private String hostURL;

    /** The subject of the token once its signature is verified; null before. */
    private String validatedSubject;

    /** The permission elevation the request asks for, if any. */
    private String requestElevatedPermissions;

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

    public JwtTokenType getTokenType() {
        return tokenType;
    }

    public void setTokenType(JwtTokenType tokenType) {
        this.tokenType = tokenType;
    }

    public String getHostURL() {
        return hostURL;
    }

    public void setHostURL(String hostURL) {
        this.hostURL = hostURL;
    }

    public String getValidatedSubject() {
        return validatedSubject;
    }

    public void setValidatedSubject(String validatedSubject) {
        this.validatedSubject = validatedSubject;
    }

    public void setRequestElevatedPermissions(String requestElevatedPermissions) {
        this.requestElevatedPermissions = requestElevatedPermissions;
    }
}
