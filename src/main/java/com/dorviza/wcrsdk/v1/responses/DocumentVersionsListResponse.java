/*
 * Holds a document Reference and an ordered list of DocumentVersionData, filled through a nested
 * Builder. Setters work on one private instance, and build returns a copy with a new ArrayList, so
 * later builder calls leave earlier results alone. The elements themselves are shared between the
 * builder and every response built from it.
 */
package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.DocumentVersionData;
import com.dorviza.wcrsdk.v1.data.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DocumentVersionsListResponse implements SDKData {

    private Reference document;
    /**
     * Empty by default, so a response built without versions yields an empty list.
     */
    private List<DocumentVersionData> versions = new ArrayList<>();

    protected DocumentVersionsListResponse() {
    }

    public Reference document() {
        return document;
    }

    public List<DocumentVersionData> versions() {
        // Hands out the stored list, so edits made through it change this response.
        return versions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentVersionsListResponse instance = new DocumentVersionsListResponse();

        public Builder document(Reference document) {
            instance.document = document;
            return this;
        }

        public Builder versions(Collection<? extends DocumentVersionData> versions) {
            instance.versions = new ArrayList<>(versions);
            return this;
        }

        public Builder addVersions(DocumentVersionData element) {
            instance.versions.add(element);
            return this;
        }

        /**
         * Appends the items in the given collection's iteration order after any versions already
         * present; an empty collection changes nothing.
         */
        public Builder addAllVersions(Collection<? extends DocumentVersionData> elements) {
            instance.versions.addAll(elements);
            return this;
        }

        public DocumentVersionsListResponse build() {
            return instance.copy();
        }
    }

    private DocumentVersionsListResponse copy() {
        DocumentVersionsListResponse copy = new DocumentVersionsListResponse();
        copy.document = document;
        copy.versions = new ArrayList<>(versions);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentVersionsListResponse other)) return false;
        // Version order counts toward equality because List.equals compares element by element.
        return Objects.equals(document, other.document)
                && Objects.equals(versions, other.versions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(document, versions);
    }

    @Override
    public String toString() {
        return "DocumentVersionsListResponse" + toJSON();
    }
}
