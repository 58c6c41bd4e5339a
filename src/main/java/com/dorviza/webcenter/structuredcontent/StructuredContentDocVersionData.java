/*
 * Serializable holder of version state for one structured content document: a document id, flags
 * telling whether it has versions and accepted versions, and the id of its latest version. Fields
 * start as null and false until the setters fill them, and no method checks the values passed in.
 */
package com.dorviza.webcenter.structuredcontent;

import java.io.Serializable;

/**
 * Version information of a structured content document.
 */
public class StructuredContentDocVersionData implements Serializable {

    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private String fontoDocumentId;

    private boolean hasVersions;

    /**
     * Set independently of hasVersions; nothing here keeps the two flags consistent with each
     * other.
     */
    private boolean hasAcceptedVersions;

    /**
     * The Fonto document id of the child's latest version.
     */
    private String latestVersion;

    public String getFontoDocumentId() {
        return fontoDocumentId;
    }

    public void setFontoDocumentId(String fontoDocumentId) {
        this.fontoDocumentId = fontoDocumentId;
    }

    public boolean hasVersions() {
        return hasVersions;
    }

    public void setHasVersions(boolean hasVersions) {
        this.hasVersions = hasVersions;
    }

    public boolean hasAcceptedVersions() {
        return hasAcceptedVersions;
    }

    public void setHasAcceptedVersions(boolean hasAcceptedVersions) {
        this.hasAcceptedVersions = hasAcceptedVersions;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }
}
