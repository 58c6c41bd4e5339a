package com.dorviza.webcenter.enums;

/**
 * What a named configuration is indexed for: a preview of its dependencies or a comparison with
 * another site.
 */
public enum NamedConfigurationMode {
    PREVIEW,
    COMPARISON
}
