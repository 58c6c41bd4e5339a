package com.dorviza.webcenter.search.fields;

/**
 * What a public field id names when it is looked up in reverse: an id, a name or documents.
 */
public enum SearchPublicFieldIdReverseLookupTypeEnum {
    ID,
    NAME,
    DOCS
}
