package com.dorviza.webcenter.license.module;

/**
 * The counted actions of the structured content module: editing and reviewing a document in the
 * structured content editor.
 */
public enum ModuleActions implements ModuleAction {
    SC_EDIT_FONTO_DOC,
    SC_REVIEW_FONTO_DOC
}
