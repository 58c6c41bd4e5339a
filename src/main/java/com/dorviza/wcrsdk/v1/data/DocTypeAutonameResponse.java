/*
 * Carries a document type Reference, two boolean flags and an optional category as an immutable
 * SDK value. The Builder writes into a private instance and build() returns a copy. documentType
 * is returned as stored and may be null, the booleans default to false, and category is wrapped in
 * an Optional. Equality, hash and toString use all four fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class DocTypeAutonameResponse implements SDKData {

    private Reference documentType;
    /**
     * False unless set, so an unset flag and an explicit false look the same.
     */
    private boolean autonaming;
    private boolean editField;
    private String category;

    protected DocTypeAutonameResponse() {
    }

    public Reference documentType() {
        return documentType;
    }

    public boolean autonaming() {
        return autonaming;
    }

    public boolean editField() {
        return editField;
    }

    public Optional<String> category() {
        return Optional.ofNullable(category);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocTypeAutonameResponse instance = new DocTypeAutonameResponse();

        public Builder documentType(Reference documentType) {
            instance.documentType = documentType;
            return this;
        }

        public Builder autonaming(boolean autonaming) {
            instance.autonaming = autonaming;
            return this;
        }

        public Builder editField(boolean editField) {
            instance.editField = editField;
            return this;
        }

        public Builder category(String category) {
            instance.category = category;
            return this;
        }

        public Builder category(Optional<? extends String> category) {
            instance.category = category.orElse(null);
            return this;
        }

        public DocTypeAutonameResponse build() {
            return instance.copy();
        }
    }

    private DocTypeAutonameResponse copy() {
        DocTypeAutonameResponse copy = new DocTypeAutonameResponse();
        // Only the Reference pointer is copied, so the built value and the builder share that
        // object.
        copy.documentType = documentType;
        copy.autonaming = autonaming;
        copy.editField = editField;
        copy.category = category;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocTypeAutonameResponse other)) return false;
        // Objects.equals boxes the booleans and compares them by value.
        return Objects.equals(documentType, other.documentType)
                && Objects.equals(autonaming, other.autonaming)
                && Objects.equals(editField, other.editField)
                && Objects.equals(category, other.category);
    }

    @Override
    public int hashCode() {
        return Objects.hash(documentType, autonaming, editField, category);
    }

    @Override
    public String toString() {
        // For a builder given nothing, the JSON holds just the two booleans, both false.
        return "DocTypeAutonameResponse" + toJSON();
    }
}
