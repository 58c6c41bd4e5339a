package com.dorviza.wcr.sso.mgmt.webtoken.validator;

import com.dorviza.webcenter.jwt.handler.PublicSDKTokenHandler;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.TokenInfo;

import io.jsonwebtoken.Claims;

import jakarta.servlet.http.HttpServletRequest;

import java.util.logging.Logger;

/**
 * A public SDK token is made for the data it carries: it must name that data's type, which the
 * SDK call reading it checks against its own.
 */
public class PublicSDKTokenValidator implements ITokenValidator {
    private static final Logger log = LogMgr.getLogger( PublicSDKTokenValidator.class );

    @Override
    public boolean acceptToken( HttpServletRequest request, Claims claims, TokenInfo tokenInfo ) {
        if ( claims.get( PublicSDKTokenHandler.TYPE_PAYLOAD_CLAIM, String.class ) == null ) {
            log.warning( "Public SDK bearer token names no payload type" );
            return false;
        }
        return true;
    }
}
