package com.dorviza.webcenter.search.fields;

/**
 * The kinds of action a search field offers: a button, or a zone to drop items on.
 */
public enum SearchFieldActionType {
    BUTTON,
    DROPZONE
}
