package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jwt.JWTValidationMode;
import com.dorviza.webcenter.jwt.subjects.IJWTSubject;
import com.dorviza.webcenter.jwt.subjects.TopicAndTriggerSubject;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.plugins.vdp.endpoint.VDPDamConnectionProperties;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import jakarta.xml.bind.DatatypeConverter;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

/**
 * Class to manage the Damconnection properties and JWT
 * <br />
 * The secret key used for the JWT is kept private to this class. Plugin users only create and validate callback JWTs.
 */
public class VDPDamConnectionManager {

    /**
     * One day in milliseconds, 86,400,000. Callback tokens expire this long after they are issued.
     */
    private static final long JWT_EXPIRATION = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    private final String damConnectionID;
    private final AppContext ctx;
    private SecretKey signingKey;
    /**
     * Both fields are filled on first use and then kept for the life of this instance. Later
     * changes to the DAM connection are not picked up.
     */
    private VDPDamConnectionProperties connection;

    @Inject
    public VDPDamConnectionManager(@Named("damConnectionID") String damConnectionID, AppContext ctx) {
        this.damConnectionID = damConnectionID;
        this.ctx = ctx;
    }

    /**
     * Loads the DAM Connection from the server and creates a VDP DAM Connection Properties from it
     *
     * @return VDP DAM Connection
     */
    public VDPDamConnectionProperties getDamConnectionProperties() {
        if (connection != null) {
            return connection;
        }
        // A malformed ID is rejected before any database access.
        if (!IdGenerator.isIDFormat(damConnectionID)) {
            throw new WFEngineNodeExecutionException("vdp.nodamconnection");
        }
        DAMConnection damConnection = new DAMConnection();
        try {
            // A load that finds nothing and an SQL failure both end in the same invalid-connection
            // error.
            if (!new DAMConnectionDB().load(ctx, damConnectionID, damConnection)) {
                throw new WFEngineNodeExecutionException("vdp.invaliddamconnection");
            }
        } catch (SQLException e) {
            throw new WFEngineNodeExecutionException("vdp.invaliddamconnection");
        }
        connection = new VDPDamConnectionProperties(damConnection);

        return connection;
    }

    /**
     * Returns the key for JWT hashing
     *
     * @return Secret Key for the stored DAM Connection
     */
    private SecretKey getKey() {
        if (this.signingKey == null) {
            // The cloud token of the DAM connection is used as the key to sign the callback JWTs
            String secret = getDamConnectionProperties()
              .getProperty("cloud_token")
              .orElseThrow(() -> new WFEngineNodeExecutionException("vdp.nocloudtoken"));
            // The cloud token must be Base64. jjwt refuses decoded keys shorter than 256 bits, and
            // that failure ends token creation.
            this.signingKey = Keys.hmacShaKeyFor(DatatypeConverter.parseBase64Binary(secret));
        }
        return signingKey;
    }

    /**
     * Creates a JWT for a Callback
     *
     * @param workflowTrigger the workflow trigger
     * @return A JWT token Signed with the DAMConnection Secret Key
     */
    public String createCallbackToken(String workflowTrigger) {
        // The subject binds the token to this topic and trigger. Validation rebuilds the same
        // subject, so both methods must use the same topic string.
        return this.createJWT(new TopicAndTriggerSubject("vdp.preflight", workflowTrigger));
    }

    /**
     * Validates a JWT Token
     *
     * @param workflowTrigger the workflow trigger
     * @param token           the generated JWT
     * @return true iff the token claims have the matching subject AND were signed with the embedded secret, false otherwise
     */
    public boolean isValidCallbackToken(String workflowTrigger, String token) {
        // A blank token or trigger is rejected without parsing.
        if (!StringUtils.checkForValue(token)) {
            return false;
        }
        if (!StringUtils.checkForValue(workflowTrigger)) {
            return false;
        }
        return this.isValidJWT(
          token,
          new TopicAndTriggerSubject("vdp.preflight", workflowTrigger),
          JWTValidationMode.REQUIRED_SUBJECT
        );
    }

    /**
     * Validate a JWT
     *
     * @param token             the jwt token
     * @param subject           the subject (e.g. the REST ID and topic to send back the 'done' message to)
     * @param jwtValidationMode optional settings to also require subjects (e.g. match topic & trigger at receive-time)
     * @return true iff the token claims have the matching subject AND were signed with the embedded secret, false otherwise
     */
    private boolean isValidJWT(String token, IJWTSubject subject, JWTValidationMode jwtValidationMode) {
        try {
            // The parser checks signature, expiry and, depending on the mode, the subject. Any
            // exception, including a missing cloud token, becomes false instead of being thrown.
            Jws<Claims> claims = jwtValidationMode.getJwtParser(getKey(), subject).parseSignedClaims(token);
            return claims != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Create a new JWT Token
     *
     * @param subject the subject (e.g. the REST ID and topic to send back the 'done' message to)
     * @return A JWT token signed by the secret for the DAMConnectionID
     */
    private String createJWT(IJWTSubject subject) {

        final long nowMillis = System.currentTimeMillis();
        final Date now = new Date(nowMillis);
        // With only a key given, jjwt picks the HMAC-SHA variant from the key length.
        JwtBuilder builder = Jwts.builder().issuedAt(now).subject(subject.getSubject()).signWith(getKey());
        // A token issued at T expires at T + 86,400,000 ms.
        Date exp = new Date(nowMillis + JWT_EXPIRATION);
        builder.expiration(exp);
        return builder.compact();
    }
}
