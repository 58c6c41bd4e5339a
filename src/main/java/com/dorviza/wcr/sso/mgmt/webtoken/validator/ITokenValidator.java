package com.dorviza.wcr.sso.mgmt.webtoken.validator;

import com.dorviza.webcenter.oauth.TokenInfo;

import io.jsonwebtoken.Claims;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Decides whether a bearer token of one type may be used for the request it came with.
 */
public interface ITokenValidator {

    boolean acceptToken(HttpServletRequest request, Claims claims, TokenInfo tokenInfo);
}
