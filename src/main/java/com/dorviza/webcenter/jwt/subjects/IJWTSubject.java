package com.dorviza.webcenter.jwt.subjects;

/**
 * What a JWT is issued for: its subject claim, which validation can require.
 */
public interface IJWTSubject {

    String getSubject();
}
