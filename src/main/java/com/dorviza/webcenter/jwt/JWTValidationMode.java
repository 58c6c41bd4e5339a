/*
 * Builds the JwtParser for each validation mode. Both modes verify the signature with the given
 * key. REQUIRED_SUBJECT also rejects tokens whose subject differs from jwtSubject, so jwtSubject
 * must then be non-null.
 */
package com.dorviza.webcenter.jwt;

import com.dorviza.webcenter.jwt.subjects.IJWTSubject;

import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;

import javax.annotation.Nullable;
import javax.crypto.SecretKey;

public enum JWTValidationMode {
    REQUIRED_SUBJECT,
    EXTRACT_SUBJECT_FROM_JWT;

    public JwtParser getJwtParser(SecretKey signingKey, @Nullable IJWTSubject jwtSubject) {
        switch (this) {
            case REQUIRED_SUBJECT:
                return Jwts.parser()
                        .requireSubject(jwtSubject.getSubject())
                        .verifyWith(signingKey)
                        .build();
            case EXTRACT_SUBJECT_FROM_JWT:
                return Jwts.parser()
                        .verifyWith(signingKey)
                        .build();
        }
        // Required because Java does not treat a switch statement over an enum as exhaustive.
        throw new IllegalArgumentException("Unknown JWTValidationMode: " + this);
    }
}
