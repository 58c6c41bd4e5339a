package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.BitFlag;
import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.webtoken.validator.ITokenValidator;
import com.dorviza.wcr.sso.mgmt.webtoken.validator.PublicSDKTokenValidator;
import com.dorviza.wcr.sso.mgmt.webtoken.validator.QAToolTokenValidator;
import com.dorviza.wcr.sso.mgmt.webtoken.validator.SSOPluginTokenValidator;
import com.dorviza.wcr.sso.mgmt.webtoken.validator.WebcenterSDKTokenValidator;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.enums.JwtTokenType;
import com.dorviza.webcenter.functional.exceptions.ThrowingSupplier;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.TokenInfo;
import com.dorviza.webcenter.src.root.AccessControlMgrTM;
import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.impl.DefaultJwtParserBuilder;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * JWT AUthentication Handler
 * Validates bearer tokens using a validator per JwtTokenType
 * (PUBLIC_SDK, WEBCENTER_SDK, QA_TOOL, SSO_PLUGIN)
 */
public class JWTLoginHandler {
    private static final Logger log = LogMgr.getLogger( JWTLoginHandler.class );

    //we turn off signature check by using an unsecured header and leaving the 3rd part empty
    private static final String NO_AUTH_SECTION = Base64.getEncoder().encodeToString("{\"typ\":\"JWT\",\"alg\":\"none\"}".getBytes());
    private static final Map<JwtTokenType, ITokenValidator> tokenValidators = new EnumMap<>(JwtTokenType.class);
    static {
        tokenValidators.put(JwtTokenType.PUBLIC_SDK, new PublicSDKTokenValidator());
        tokenValidators.put(JwtTokenType.WEBCENTER_SDK, new WebcenterSDKTokenValidator());
        tokenValidators.put(JwtTokenType.QA_TOOL, new QAToolTokenValidator());
        tokenValidators.put(JwtTokenType.SSO_PLUGIN, new SSOPluginTokenValidator());
    }

    private JWTLoginHandler() {
    }

    /**
     * Runs a callback under a temporary login derived from the bearer token, for example a temporary
     * download link. Only temporary download tokens are supported.
     * The temporary login is logged out and the original urid restored after the callback.
     * @param tokenInfo holds access token to check
     * @param request HttpServletRequest bearing the headers with bearer token
     * @param runnable the callback to execute while the temporary login is active.
     *                 The special permissions will only be active in the context of calling that method
     * @return the result of the callback
     * @param <T> the result type of the callback
     */
    public static <T> T runWithTemporaryLogin( TokenInfo tokenInfo, HttpServletRequest request, ThrowingSupplier<T> runnable ) throws IOException {
        if ( !validateToken( tokenInfo, request ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED );
        }

        if ( tokenInfo.getTokenType() != JwtTokenType.TEMP_DOWNLOAD ) {
            throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED, "Currently this logic is only supported for temporary download links" );
        }

        LoginService loginService = DBTMUtils.findBean( null, request.getSession(), LoginService.class );
        Login login = loginService.getLoginFromBearerToken( tokenInfo );

        AccessControlMgrTM accessControlMgrTM = DBTMUtils.findBean( null, request.getSession(), AccessControlMgrTM.class );
        UUID existingID = UridUtil.getUrid().getEncryptedID();
        log.info( "Temporary token login granted, changing urid from %s to %s".formatted( existingID, login.getEncryptedId() ) );
        try {
            UridUtil.update( login.getEncryptedId() );
            return runnable.get();
        } finally {
            try {
                accessControlMgrTM.logout( login.getEncryptedId(), LoginMethod.LogoutBy.AUTO_EXPIRE );
            } finally {
                UridUtil.updateUUID( existingID );
                log.info( "Released temporary token login, changing urid back from %s to %s".formatted( login.getEncryptedId(), existingID ) );
            }
        }
    }

    private static boolean validateToken( TokenInfo tokenInfo, HttpServletRequest request ) {
        return parseJWTClaimsUnsiged( tokenInfo.getToken() ).map( claims -> {
            JwtTokenType tokenType = JwtTokenType.getType( claims );
            tokenInfo.setTokenType( tokenType );
            ITokenValidator iValidator = tokenValidators.get( tokenType );
            if ( iValidator != null && !iValidator.acceptToken( request, claims, tokenInfo ) ) {
                return false;
            }
            tokenInfo.setHostURL( SSOWebUtilCrossWebApps.getHostUrl( request ) );//save host where token was validated
            return true;
        } ).orElse( false );
    }

    /**
     * Reads the bearer token of the request and validates it.
     *
     * @param request the request bearing the token
     * @return the validated token, or empty when no token is present or it is not valid
     */
    public static Optional<TokenInfo> parseLoginToken( HttpServletRequest request ) {
        TokenInfo info = getBearerToken( request );
        if ( !StringUtils.checkForValue( info.getToken() ) ) {
            return Optional.empty();
        }

        return validateToken( info, request ) ?
                Optional.of( info ) :
                Optional.empty();
    }

    /**
     * Try Bearer login.
     * Validates the token and logs in the login it belongs to when that user is active.
     *
     * @param tokenInfo the token to log in with
     * @param request the current request
     * @param loginService service resolving the login from the token
     * @param loginMgr manager used to log in
     * @return the login of the token, or null when the token is not valid or no login could be found
     */
    public static Login tryBearerTokenLogin( TokenInfo tokenInfo, HttpServletRequest request, LoginService loginService, LoginMgr loginMgr ) {
        if ( !validateToken( tokenInfo, request ) ) {
            return null;
        }

        return handleBearerToken( request, loginService, loginMgr, tokenInfo );
    }

    private static Login handleBearerToken( HttpServletRequest request, LoginService loginService, LoginMgr loginMgr,
                                            TokenInfo tokenInfo ) {
        Login login;
        try {
            login = loginService.getLoginFromBearerToken( tokenInfo );
            if ( login.isActiveUser() ) {
                //      this will set activeUser to the logged on login
                loginMgr.logIn( login );
                request.getSession().setAttribute( "TOKEN_INFO", tokenInfo );
            }
        } catch ( Exception ex ) {
            log.warning( "Unable to get the login object for bearer token. Details: " + ex.getMessage() );
            login = null;
        }
        return login;
    }

    /**
     * get access token from authorization header, or from the access_token parameter when there is none
     *
     * @return the token info of the request
     */
    public static TokenInfo getBearerToken( HttpServletRequest request ) {
        Optional<String> bearerToken = HeaderUtils.getBearerToken( request );
        String callerId = HeaderUtils.getCloudCallerID( request ).orElse( null );
        TokenInfo info;
        if (bearerToken.isPresent()) {
            info = new TokenInfo(bearerToken.get(), callerId);
        } else {
            info = new TokenInfo( request.getParameter( "access_token" ), callerId );
        }
        info.setRequestElevatedPermissions(HeaderUtils.getPermissionElevation( request ).orElse( null ));
        return info;
    }

    /**
     * Check if a jwt in string form parses correctly. On success return Optional.of(Claims), on failure Optional.empty
    */
    public static Optional<Claims> parseJWTClaimsUnsiged( String token ) {
        try {

            String[] splitToken = token.split( "\\." );
            if ( splitToken.length != 3 ) {
                //bearer token must consist of 3 parts header + claims + signature
                return Optional.empty();
            }
            String unsignedToken = NO_AUTH_SECTION + "." + splitToken[1] + ".";
            Jwt<?,?> jwt = new DefaultJwtParserBuilder()
                    .unsecured()
                    .build()
                    .parse( unsignedToken);
            Object payload = jwt.getPayload();
            return payload instanceof Claims ? Optional.of( (Claims) payload ) : Optional.empty();
        }catch ( MalformedJwtException e ) {
            log.warning( "The supplied bearer token is malformed" );
        } catch ( ExpiredJwtException ex ) {
            log.warning( "The supplied bearer token has expired" );
        } catch ( JwtException | IllegalArgumentException ex ) {
            log.warning( "The supplied bearer token could not be parsed" );
        }
        return Optional.empty();
    }

    /**
     * Validate a new request against an existing JWT.
     * A token in the request must be valid and, when there is an existing token, match its type and subject.
     * Without a token in the request the existing token is validated again.
     * When successful we return a Token to be updated in the session
     *
     * @param request the current request
     * @param existingTokenInfo the token stored in the session, may be null
     * @return a token that should be set as new session token
     */
    public static Optional<TokenInfo> tryRefreshBearerToken( HttpServletRequest request,
                                                             TokenInfo existingTokenInfo ) {
        TokenInfo fromRequest = JWTLoginHandler.getBearerToken( request );

        if ( fromRequest.getToken() != null ) {
            if ( !validateToken( fromRequest, request ) ) {
                return Optional.empty();
            } else {
                if ( existingTokenInfo != null ) {
                    //if there was a login ensure token type and subject matches
                    if ( fromRequest.getTokenType() != existingTokenInfo.getTokenType() ) {
                        return Optional.empty();
                    }

                    String newSubject = fromRequest.getValidatedSubject();
                    String existingSubject = existingTokenInfo.getValidatedSubject();
                    if ( newSubject == null || !newSubject.equals( existingSubject ) ) {
                        return Optional.empty();
                    }
                }
                return Optional.of( fromRequest );
            }
        } else {
            //a token was present at login, see if we can use it again
            if ( existingTokenInfo != null && existingTokenInfo.getToken() != null ) {
                if ( !validateToken( new TokenInfo( existingTokenInfo.getToken(), null ), request ) ) {
                    return Optional.empty();
                }
                return Optional.of( existingTokenInfo );
            }
            return Optional.empty();
        }
    }
}
