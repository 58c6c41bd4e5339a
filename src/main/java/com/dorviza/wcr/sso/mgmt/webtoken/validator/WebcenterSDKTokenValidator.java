/*
 * Accepts a bearer token only for the SDK path it was made for. The path RequestUtils finds in the
 * request must equal the token's "path" claim exactly. A missing path on either side rejects the
 * token and logs a warning.
 */
package com.dorviza.wcr.sso.mgmt.webtoken.validator;

import com.dorviza.webcenter.jsp.RequestUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.TokenInfo;

import io.jsonwebtoken.Claims;

import jakarta.servlet.http.HttpServletRequest;

import java.util.logging.Logger;

/**
 * A WebCenter SDK token is made for one SDK call: its "path" claim must name the requested path.
 */
public class WebcenterSDKTokenValidator implements ITokenValidator {
    private static final Logger log = LogMgr.getLogger( WebcenterSDKTokenValidator.class );

    private static final String PATH_CLAIM = "path";

    @Override
    public boolean acceptToken( HttpServletRequest request, Claims claims, TokenInfo tokenInfo ) {
        String sdkPath = RequestUtils.getSDKPath( request );
        // The comparison is case-sensitive, and a missing claim compares as null, so it never
        // matches.
        if ( sdkPath == null || !sdkPath.equals( claims.get( PATH_CLAIM, String.class ) ) ) {
            log.warning( () -> "Bearer token is not applicable for the requested path '" + sdkPath + "'" );
            return false;
        }
        return true;
    }
}
