package com.dorviza.webcenter.src.externalapi.data;

/**
 * Body kind of a scripted external API request.
 */
public enum RequestBodyType {
    NONE,
    JSON,
    FORM,
    XML
}
