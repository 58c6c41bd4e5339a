package com.dorviza.webcenter.jwt;

import com.dorviza.webcenter.jwt.subjects.IJWTSubject;

public interface JWTManager {

    String JNDI_NAME = "JWTManager";
    /**
     * Validates the content of the JWT token and checks that it has the required subject, similar to validate session.
     */
    boolean isValidJWTWithRequiredSubject( String jwt, IJWTSubject subject);

    /**
     * Unlike isValidJWTWithRequiredSubject, this accepts a valid token whatever its subject; read
     * that subject with extractSubjectFromJWT.
     */
    boolean isValidJWTWithAnySubject( String jwt );

    String extractSubjectFromJWT( String jwt );

    /**
     * Creates a new JWT which is valid for the given timeout.
     */
    String createJWTWithTimeout(final IJWTSubject  subject, final long timeout);
}
