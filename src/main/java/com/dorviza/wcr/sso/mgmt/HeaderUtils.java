package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jwt.handler.PublicSDKTokenHandler;
import com.dorviza.webcenter.oauth.OAuthRegistryBean;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

/**
 * The request headers a bearer-token login reads: the token, the cloud caller and the permission
 * elevation the request asks for.
 */
public final class HeaderUtils {

    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer ";

    private HeaderUtils() {
    }

    /** The token of an "Authorization: Bearer ..." header. */
    public static Optional<String> getBearerToken(HttpServletRequest request) {
        String authorization = request.getHeader(AUTHORIZATION);
        if (authorization == null || !authorization.regionMatches(true, 0, BEARER, 0, BEARER.length())) {
            return Optional.empty();
        }
        return header(authorization.substring(BEARER.length()));
    }

    /** The caller the cloud names on its calls back (the header OAuthRegistryBean asks it for). */
    public static Optional<String> getCloudCallerID(HttpServletRequest request) {
        return header(request.getHeader(OAuthRegistryBean.CALLER_ID_HEADER));
    }

    /** The permissions the request asks to be elevated to, under the name tokens carry them. */
    public static Optional<String> getPermissionElevation(HttpServletRequest request) {
        return header(request.getHeader(PublicSDKTokenHandler.ELEVATE_PERMISSION_CLAIM));
    }

    private static Optional<String> header(String value) {
        return StringUtils.checkForValue(value) ? Optional.of(value.trim()) : Optional.empty();
    }
}
