package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.BitFlag;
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
 * Class capable of performing a login based on an Bearer JWT Web Token passed as a query parameter or as an HTTP header.
 */
public class JWTLoginHandler {

    private static final Logger log = LogMgr.getLogger(JWTLoginHandler.class);

    private static final String NO_AUTH_SECTION = Base64.getEncoder().encodeToString("""
            {"typ":"JWT","alg":"none"}""".getBytes());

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
     * Run specific code logged in as the user that issued the bearer token.
     *
     * @param tokenInfo    the bearer token
     * @param request      the servlet request
     * @param runnable     code to be run
     * @param <T>          return type
     * @return the result from the runnable
     * @throws IOException if the runnable fails with an I/O error
     */
    public static <T> T runWithTemporaryLogin(TokenInfo tokenInfo, HttpServletRequest request, ThrowingSupplier<T> runnable) throws IOException {
        if (!validateToken(tokenInfo, request)) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
        }

        if (tokenInfo.getTokenType() != JwtTokenType.TEMP_DOWNLOAD) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Currently this logic is only " + "supported for temporary download links");
        }

        LoginService loginService = (LoginService) DBTMUtils.findBean(null, request.getSession(), LoginService.class);
        Login login = loginService.getLoginFromBearerToken(tokenInfo);
        var accessControlMgrTM = (AccessControlMgrTM) DBTMUtils.findBean(null, request.getSession(), AccessControlMgrTM.class);

        // Switch the urid to the temporary login while the code runs, and restore it afterwards
        UUID existingID = UridUtil.getUrid().getEncryptedID();
        log.info("Temporary token login granted, changing urid from %s to %s".formatted(existingID, login.getEncryptedId()));
        try {
            UridUtil.update(login.getEncryptedId());
            return runnable.get();
        } finally {
            try {
                accessControlMgrTM.logout(login.getEncryptedId(), LoginMethod.LogoutBy.AUTO_EXPIRE);
            } finally {
                UridUtil.updateUUID(existingID);
                log.info("Released temporary token login, changing urid back from %s to %s".formatted(login.getEncryptedId(), existingID));
            }
        }
    }

    private static boolean validateToken(TokenInfo tokenInfo, HttpServletRequest request) {
        return parseJWTClaimsUnsiged(tokenInfo.getToken()).map(claims -> {
            JwtTokenType tokenType = JwtTokenType.getType(claims);
            tokenInfo.setTokenType(tokenType);

            ITokenValidator iValidator = tokenValidators.get(tokenType);
            if (iValidator != null) {
                // validate
                if (!iValidator.acceptToken(request, claims, tokenInfo)) {
                    return false;
                }
            }

            tokenInfo.setHostURL(SSOWebUtilCrossWebApps.getHostUrl(request));
            return true;
        }).orElse(false);
    }

    /**
     * Try a bearer token login on the request if the request contains a signed bearer token or a callerID that
     * corresponds to an accepted signature verification based on a shared secret.
     *
     * @param tokenInfo    the bearer token
     * @param request      the servlet request
     * @param loginService the login service
     * @param loginMgr     login manager to set login info (authentication) on
     * @return Login object if the request has a valid signed bearer token or null otherwise
     */
    public static Login tryBearerTokenLogin(TokenInfo tokenInfo, HttpServletRequest request, LoginService loginService, LoginMgr loginMgr) {
        if (!validateToken(tokenInfo, request)) {
            return null;
        }
        return handleBearerToken(request, loginService, loginMgr, tokenInfo);
    }

    private static Login handleBearerToken(HttpServletRequest request, LoginService loginService, LoginMgr loginMgr, TokenInfo tokenInfo) {
        try {
            Login login = loginService.getLoginFromBearerToken(tokenInfo);
            if (login.isActiveUser()) {
                loginMgr.logIn(login);
                request.getSession().setAttribute("TOKEN_INFO", tokenInfo);
            }
            return login;
        } catch (Exception ex) {
            log.warning("Unable to get the login object for bearer token. Details: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Fetch the token info from the request
     *
     * @param request http request
     * @return the token info from the request
     */
    public static TokenInfo getBearerToken(HttpServletRequest request) {
        Optional<String> bearerToken = HeaderUtils.getBearerToken(request);
        String callerId = HeaderUtils.getCloudCallerID(request).orElse(null);

        TokenInfo info;
        if (bearerToken.isPresent()) {
            info = new TokenInfo(bearerToken.get(), callerId);
        } else {
            info = new TokenInfo(request.getParameter("access_token"), callerId);
        }

        info.setRequestElevatedPermissions(HeaderUtils.getPermissionElevation(request).orElse(null));
        return info;
    }


    /**
     * Parse the JWT token (claims) without performing signature check, so the token cannot be trusted.
     *
     * @param token the token
     * @return the claims in the token
     */
    public static Optional<Claims> parseJWTClaimsUnsiged(String token) {
        try {
            String[] splitToken = token.split("\\.");

            if (splitToken.length != 3) {
                return Optional.empty();
            }

            String unsignedToken = NO_AUTH_SECTION + '.' + splitToken[1] + '.';

            Jwt<?, ?> jwt = new DefaultJwtParserBuilder().unsecured().build().parse(unsignedToken);

            Object payload = jwt.getPayload();
            return payload instanceof Claims ? Optional.of((Claims) payload) : Optional.empty();
        } catch (MalformedJwtException e) {
            log.warning("The supplied bearer token is malformed");
        } catch (ExpiredJwtException ex) {
            log.warning("The supplied bearer token " + "has expired");
        } catch (JwtException | IllegalArgumentException ex) {
            log.warning("The supplied bearer token could not be parsed");
        }
        return Optional.empty();
    }

    /**
     * Try to refresh an existing bearer token: check the new token and make sure the subject matches
     *
     * @param request           the servlet request
     * @param existingTokenInfo the existing token info (optional)
     * @return the token info, or empty if the refresh failed
     */
    public static Optional<TokenInfo> tryRefreshBearerToken(HttpServletRequest request, TokenInfo existingTokenInfo) {
        TokenInfo fromRequest = getBearerToken(request);
        if (fromRequest.getToken() != null) {
            if (!validateToken(fromRequest, request)) {
                return Optional.empty();
            }
            if (existingTokenInfo != null) {
                if (fromRequest.getTokenType() != existingTokenInfo.getTokenType()) {
                    return Optional.empty();
                }
                String newSubject = fromRequest.getValidatedSubject();
                String existingSubject = existingTokenInfo.getValidatedSubject();
                if (newSubject == null || !newSubject.equals(existingSubject)) {
                    // not the same subject
                    return Optional.empty();
                }
            }
            return Optional.of(fromRequest);
        } else if (existingTokenInfo != null && existingTokenInfo.getToken() != null) {
            // no new token, validate the current one
            if (!validateToken(new TokenInfo(existingTokenInfo.getToken(), null), request)) {
                return Optional.empty();
            }
            return Optional.of(existingTokenInfo);
        } else {
            // no token at all
            return Optional.empty();
        }
    }
}
