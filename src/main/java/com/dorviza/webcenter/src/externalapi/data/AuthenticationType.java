package com.dorviza.webcenter.src.externalapi.data;

/**
 * How calls to an external API authenticate. ExternalAPI stores the constant name as its
 * authentication method; TOKEN and BEARER_TOKEN turn the configurations into call defaults.
 */
public enum AuthenticationType {
    NONE,
    TOKEN,
    BEARER_TOKEN
}
