/*
 * Holds the fixed strings used in the OAuth2 and OpenID Connect handshake: request and response
 * parameter names, grant and token type values, and user-info claim names, plus two expiry
 * numbers. The class has only public static final constants and no behaviour.
 */
package com.dorviza.webcenter.oauth;

/**
 * Constants utilized in the OAuth2 handshake.
 */
public class OAuthConstants {

    /**
     * Scope values; OAuthUtil.hasScope matches a scope like these against a space-separated scope
     * string by exact, case-sensitive comparison.
     */
    public static final String OPEN_ID = "openid";
    public static final String PROFILE = "profile";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String FUSION = "https://claims.esko.cloud/fusion";
    public static final String REDIRECT_URI = "redirect_uri";
    public static final String STATE = "state";
    public static final String NONCE = "nonce";
    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String GRANT_TYPE = "grant_type";
    public static final String CODE = "code";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String ERROR = "error";
    public static final String TARGET_LINK_URI = "target_link_uri";
    public static final String LOGIN_HINT = "login_hint";
    public static final String SCOPE = "scope";
    public static final String AUTHORIZATION = "authorization";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String ID_TOKEN = "id_token";
    public static final String TOKEN_TYPE = "token_type";
    public static final String EXPIRES_IN = "expires_in";
    public static final String RESPONSE_TYPE = "response_type";
    /**
     * The token_type value for bearer tokens; the capital B is part of the value.
     */
    public static final String TOKEN_TYPE_BEARER = "Bearer";

    public static final long TOKEN_EXPIRE_THIRTY = 30;
    public static final long TOKEN_EXPIRE_FIVE = 5;

    // UserInfo Endpoint
    public static final String PICTURE = "picture";
    public static final String GIVEN_NAME = "given_name";
    public static final String FAMILY_NAME = "family_name";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String USER = "user";

    /**
     * The host text that ClientRegistration.getTargetURL swaps for a service name, so a register
     * host starting with token-api gets the service name there instead; String.replace swaps every
     * occurrence in the host, not only the first.
     */
    public static final String TOKEN_API = "token-api";
}
