/*
 * Builds the redirect that answers an authorization-code request from a registered client. The
 * constructor stores the request parameters, uses the client's login endpoint when no redirect URI
 * is given, and then validates everything, so an object that is constructed has passed every
 * check. getLoginRedirectURL signs a five-minute HS256 JWT with the client's secret key, uses it
 * as the code, and appends it with the state to the redirect URI. errorURL returns the same
 * redirect URI without any parameters.
 */
package com.dorviza.webcenter.cloud.auth;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.oauth.ClientRegistration;
import com.dorviza.webcenter.oauth.OAuthUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Objects;

public class AuthorizeRequest {

    private final ClientRegistration client;
    private final String userID;
    private final String clientID;
    private final String responseType;
    private final String scope;
    private final String redirectURI;
    private final String state;
    private final String nonce;

    protected AuthorizeRequest(ClientRegistration client, String userID, String clientID, String responseType, String scope, String redirectURI, String state, String nonce) {
        this.client = client;
        this.userID = userID;
        this.clientID = clientID;
        this.responseType = responseType;
        this.scope = scope;
        // When checkForValue rejects the given URI, the login endpoint is used instead, so the
        // redirect check in validate passes by construction.
        this.redirectURI = StringUtils.checkForValue(redirectURI) ? redirectURI : client.getEndpoints().getLogin();
        this.state = state;
        this.nonce = nonce;
        // Runs only after every field is assigned; because validate is protected and overridable,
        // an override in a subclass would run before that subclass's own fields are set.
        this.validate();
    }

    /**
     * Runs the checks in order: redirect URI, client ID, response type, then user ID format. The
     * first failure throws a WebCenterRemoteException with the illegal-state tag, and its message
     * holds the expected and actual values.
     */
    protected void validate() {
        //only the login endpoint can be redirected to
        if (!Objects.equals(this.client.getEndpoints().getLogin(), this.redirectURI)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, String.format("Expected redirect uri %s but got %s", this.client.getEndpoints().getLogin(), this.redirectURI));
        }
        //clientIDs must match
        if(!this.client.getConfig().getClientId().equals(this.clientID)) {
            // equals is called on the configured client ID, so a null clientID in the request
            // fails the check instead of throwing a null pointer exception.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, String.format("Expected client id %s but got %s", this.client.getConfig().getClientId(), this.clientID));
        }
        //the response type code is the only supported option
        if (!StringUtils.equals(this.responseType, "code")) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, String.format("Expected Response Type %s but got %s", "code", this.responseType));
        }
        //needs to be a valid id format, existence of the user is not checked
        if (!IdGenerator.isIDFormat(this.userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, String.format("Expected valid userID but got %s", this.userID));
        }
    }

    /**
     * Creates the signed JWT used as authorization code.
     * @return the compact JWT
     */
    private String getJWT() {
        // The issuer is the configured endpoint, the subject is the user and the audience is the
        // client ID; the redirect URI is also stored as a claim. Instant.now is read twice, so the
        // expiry is five minutes after a moment that can fall slightly after the issued-at time.
        JwtBuilder builder = Jwts.builder()
                .setIssuer(this.client.getConfig().getEndpoint())
                .setIssuedAt(Date.from(Instant.now()))
                //very short lived
                .setExpiration(Date.from(Instant.now().plus(5, ChronoUnit.MINUTES)))
                .setSubject(this.userID)
                .setAudience(this.clientID)
                .claim("token_type", "authorization_code")
                .claim("scope", this.scope)
                .claim("redirect_uri", this.redirectURI)
                .signWith(SignatureAlgorithm.HS256, this.client.getSecretKey());
        // The nonce claim is added only when a nonce is present and hasScope finds openid, so a
        // nonce sent without that scope is dropped.
        if (StringUtils.checkForValue(this.nonce) && OAuthUtil.hasScope(this.scope, "openid")) {
            builder.claim("nonce", this.nonce);
        }

        return builder.compact();
    }

    public String getLoginRedirectURL() {
        // getJWT is called on every invocation, so each call produces a new code with fresh
        // timestamps. The state parameter is added before the code.
        URLBuilder builder = new URLBuilder(this.redirectURI);
        builder.addParam("state", this.state);
        // The built URL then has raw CR and LF removed, along with their backslash-escaped and
        // percent-encoded forms and one further listed character, so a state value holding line
        // breaks cannot put them into the returned URL.
        builder.addParam("code", getJWT());
        // strip line breaks from the url
        return org.apache.commons.lang3.StringUtils.replaceEach(
                builder.get(),
                new String[]{"\n", "\\n", "\r", "\\r", "%0d", "%0D", "%0a", "%0A", "\u0015"},
                new String[]{"", "", "", "", "", "", "", "", ""}
                );
    }

    /**
     * Returns only the redirect URI, with no state or code attached.
     */
    public String errorURL() {
        return this.redirectURI;
    }

}
