package com.dorviza.webcenter.search.fields;

/**
 * How a text criterion's query is read: as typed, never adding wildcard stars, or always adding
 * them.
 */
public enum SearchQueryInterpretationModeEnum {
    DEFAULT,
    NEVER_USE_STARS,
    ALWAYS_ADD_STARS
}
