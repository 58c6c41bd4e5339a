package com.dorviza.webcenter.search.fields;

/**
 * Whether the configured instances of a field share one information
 * or each have their own.
 */
public enum SearchFieldInstancingType {
    SINGLE_INFORMATION_MULTI_CONFIGURATION,
    MULTI_INFORMATION_MULTI_CONFIGURATION
}
