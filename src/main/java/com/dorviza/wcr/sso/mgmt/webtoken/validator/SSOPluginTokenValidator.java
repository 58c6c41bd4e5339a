package com.dorviza.wcr.sso.mgmt.webtoken.validator;

import com.dorviza.webcenter.oauth.TokenInfo;

import io.jsonwebtoken.Claims;

import jakarta.servlet.http.HttpServletRequest;

/**
 * An SSO plug-in's token is not bound to a path: its signature and subject are checked when the
 * login is made from it (LoginService.getLoginFromBearerToken).
 */
public class SSOPluginTokenValidator implements ITokenValidator {

    @Override
    public boolean acceptToken( HttpServletRequest request, Claims claims, TokenInfo tokenInfo ) {
        return true;
    }
}
