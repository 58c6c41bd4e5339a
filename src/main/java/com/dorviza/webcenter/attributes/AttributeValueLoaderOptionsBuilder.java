/*
 * Holds mutable option flags for an attribute value loader, which package code reads directly from
 * the fields. The setters return nothing, so options are set one call at a time.
 */
package com.dorviza.webcenter.attributes;

public class AttributeValueLoaderOptionsBuilder {

    boolean loadUsingCategory = false;
    boolean includeEmptyAttributes = false;
    boolean loadBasicDocumentInfo = false;
    /**
     * This is the only flag that starts as true, so the deleted flag applies unless a caller turns
     * it off.
     */
    boolean applyDeletedFlag = true;

    /**
     * The package-private constructor means only code in this package can create instances.
     */
    AttributeValueLoaderOptionsBuilder() {
    }

    public void loadBasicDocumentInfo(boolean loadBasicDocumentInfo) {
        this.loadBasicDocumentInfo = loadBasicDocumentInfo;
    }

    public void applyDeletedFlag(boolean applyDeletedFlag) {
        this.applyDeletedFlag = applyDeletedFlag;
    }

    public void loadUsingCategory(boolean loadUsingCategory) {
        this.loadUsingCategory = loadUsingCategory;
    }

    public void includeEmptyAttributes(boolean includeEmptyAttributes) {
        this.includeEmptyAttributes = includeEmptyAttributes;
    }
}
