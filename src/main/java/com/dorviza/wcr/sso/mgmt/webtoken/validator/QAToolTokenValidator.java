/*
 * Limits a bearer token to a fixed set of request endpoints, judged only by the path that
 * RequestUtils.getSDKPath returns. The claims and token info are not read, so any token routed
 * here passes or fails on its path alone.
 */
package com.dorviza.wcr.sso.mgmt.webtoken.validator;

import com.dorviza.webcenter.jsp.RequestUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.TokenInfo;

import io.jsonwebtoken.Claims;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.compress.utils.Sets;

public class QAToolTokenValidator implements ITokenValidator{
    private static final Logger log = LogMgr.getLogger( QAToolTokenValidator.class );

    /**
     * Names are matched exactly and case-sensitively, and the set cannot change at runtime, so
     * allowing another endpoint means editing this list.
     */
    private static final Set<String> allowedPaths = Collections.unmodifiableSet( Sets.newHashSet( "GetAnnotations.jsp",
            "QAUploadServlet.wcr", "tempdownload.wcr" ) );

    @Override
    public boolean acceptToken( HttpServletRequest request, Claims claims, TokenInfo tokenInfo ) {
        String sdkPath = RequestUtils.getSDKPath( request );
        // A null path is rejected too, because the set holds no null element.
        if ( !allowedPaths.contains( sdkPath ) ) {
            log.warning( () -> "Bearer token is not applicable for the requested path '" + sdkPath + "'" );
            return false;
        }
        return true;
    }
}
