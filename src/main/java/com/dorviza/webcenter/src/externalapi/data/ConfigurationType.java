package com.dorviza.webcenter.src.externalapi.data;

/**
 * Where a configuration entry of an external API goes on each call: a header or a query parameter.
 */
public enum ConfigurationType {
    HEADER,
    QUERY
}
