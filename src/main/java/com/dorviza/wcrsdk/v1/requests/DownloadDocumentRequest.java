/*
 * Wraps the identifier of the document version to download. The builder stores the string as given
 * and build() returns a copy, so the builder can go on to produce further requests. Equality, hash
 * code and toString all rest on that single field.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

public class DownloadDocumentRequest implements SDKData {

    private String documentVersion;

    protected DownloadDocumentRequest() {
    }

    public String documentVersion() {
        return documentVersion;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DownloadDocumentRequest instance = new DownloadDocumentRequest();

        public Builder documentVersion(String documentVersion) {
            instance.documentVersion = documentVersion;
            return this;
        }

        /**
         * No validation happens here: a builder that never set documentVersion yields a request
         * whose documentVersion() is null, and two such requests are equal.
         */
        public DownloadDocumentRequest build() {
            return instance.copy();
        }
    }

    private DownloadDocumentRequest copy() {
        DownloadDocumentRequest copy = new DownloadDocumentRequest();
        copy.documentVersion = documentVersion;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadDocumentRequest other)) return false;
        return Objects.equals(documentVersion, other.documentVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(documentVersion);
    }

    @Override
    public String toString() {
        return "DownloadDocumentRequest" + toJSON();
    }
}
