/*
 * Issues and verifies HMAC-signed JSON Web Tokens for IJWTSubject subjects, as a stateless EJB.
 * All instances derive their key from one random secret made at class load. Tokens therefore
 * verify across instances in one class loader, but not after a restart or in another JVM. The
 * validation methods return false on any failure, while getClaims throws a permission-denied
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.jwt;

import com.dorviza.webcenter.jwt.subjects.IJWTSubject;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.xml.bind.DatatypeConverter;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.crypto.SecretKey;

import org.apache.commons.lang.RandomStringUtils;

@Stateless(name = "JWTManager")
@LocalBean
@Remote(JWTManager.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class JWTManagerBean implements JWTManager {

    /**
     * 86,400,000 ms, passed as the fallback to loadOptionalLocal for JWT_TIMER.
     */
    private final long ONE_DAY_MS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    private static String SECRET_KEY = null;

    // Signing secret is generated randomly once per class load
    static {
        try {
            // 80 random letters and digits, all valid base64 characters, which the constructors
            // decode to 60 bytes of key, above the 32-byte minimum Keys.hmacShaKeyFor requires.
            SECRET_KEY = RandomStringUtils.random(80, 0, 0, true, true, null, SecureRandom.getInstanceStrong());
        } catch (NoSuchAlgorithmException e) {
            SECRET_KEY = RandomStringUtils.random(80, 0, 0, true, true, null, new SecureRandom());
        }
    }

    private static final Logger logger = LogMgr.getLogger(JWTManagerBean.class.getName());

    private final SecretKey signingKey;

    /**
     * Injected by the container when the no-argument constructor is used. Only
     * createBuilder(IJWTSubject) reads it, so explicit-timeout tokens do not need it.
     */
    @EJB
    private ProfileDefaultTMBean profileDefaultTMBean;

    public JWTManagerBean() {
        signingKey = Keys.hmacShaKeyFor(DatatypeConverter.parseBase64Binary(SECRET_KEY));
    }

    public JWTManagerBean(ProfileDefaultTMBean profileDefaultTMBean) {
        signingKey = Keys.hmacShaKeyFor(DatatypeConverter.parseBase64Binary(SECRET_KEY));
        this.profileDefaultTMBean = profileDefaultTMBean;
    }

    public String createJWT(IJWTSubject jwtSubject) {
        return createBuilder(jwtSubject).compact();
    }

    public String createJWTWithTimeout(IJWTSubject jwtSubject, long validTimeMillis) {
        return createBuilder(jwtSubject, validTimeMillis).compact();
    }

    public JwtBuilder createBuilder(IJWTSubject jwtSubject) {
        long jwtValidTimeMillis =
                profileDefaultTMBean.loadOptionalLocal("JWT_TIMER", ONE_DAY_MS);

        return createBuilder(jwtSubject, jwtValidTimeMillis);
    }

    public JwtBuilder createBuilder(IJWTSubject jwtSubject, long jwtValidTimeMillis) {
        long nowMillis = System.currentTimeMillis();
        Date now = new Date(nowMillis);

        JwtBuilder builder = Jwts.builder()
                .issuedAt(now)
                .subject(jwtSubject.getSubject())
                .signWith(signingKey);

        // Expiry is issue time plus validity: with the one-day default, a token issued at 0
        // expires at 86,400,000. A zero or negative validity gives a token that already fails
        // validation.
        Date exp = new Date(nowMillis + jwtValidTimeMillis);
        builder.expiration(exp);

        // Returned before compact() so callers can add claims; signing happens when compact()
        // runs.
        return builder;
    }

    @Override
    public boolean isValidJWTWithRequiredSubject(String jwt, IJWTSubject jwtSubject) {
        return isValidJWT(jwt, jwtSubject, JWTValidationMode.REQUIRED_SUBJECT);
    }

    public boolean isValidJWTWithAnySubject(final String jwt) {
        return isValidJWT(jwt, null, JWTValidationMode.EXTRACT_SUBJECT_FROM_JWT);
    }

    private boolean isValidJWT(final String jwt, @Nullable IJWTSubject jwtSubject, final JWTValidationMode jwtValidationMode) {
        try {
            // A bad signature, expiry, a subject mismatch, or a null jwtSubject in
            // REQUIRED_SUBJECT mode (which throws inside getJwtParser) all land in the catch and
            // yield false.
            Jws<Claims> claims = jwtValidationMode.getJwtParser(signingKey, jwtSubject).parseSignedClaims(jwt);
            if (claims == null) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            logger.log(Level.FINE, "JsonWebToken::isValidJWT", ex);
            return false;
        }
    }

    /**
     * Only JwtException is mapped to PERMISSION_DENIED, and other exceptions propagate; no subject
     * is required here.
     */
    public Claims getClaims(String jwt) {
        try {
            Jws<Claims> parsedJwt = Jwts.parser()
                    .verifyWith(signingKey)
                    .build()
                    .parseSignedClaims(jwt);

            return parsedJwt.getPayload();
        } catch (JwtException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
        }
    }

    /**
     * Returns the subject of a verified token, or null when the token carries none.
     */
    public String extractSubjectFromJWT(String jwt) {
        return getClaims(jwt).getSubject();
    }
}
