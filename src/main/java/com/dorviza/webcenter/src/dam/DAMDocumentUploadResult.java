/*
 * Immutable holder for the external id produced by an upload and the id of the previous version;
 * the single-argument constructor leaves the previous-version id null.
 */
package com.dorviza.webcenter.src.dam;

public class DAMDocumentUploadResult {

    private final String externalID;
    private final String externalIDPreviousVersion;

    public DAMDocumentUploadResult(final String externalID) {
        this.externalID = externalID;
        this.externalIDPreviousVersion = null;
    }

    public DAMDocumentUploadResult(final String externalID, final String externalIDPreviousVersion) {
        this.externalID = externalID;
        this.externalIDPreviousVersion = externalIDPreviousVersion;
    }


    public String getExternalID() {
        return externalID;
    }

    public String getExternalIDPreviousVersion() {
        return externalIDPreviousVersion;
    }
}
