/*
 * Bundles a DocumentData, one DocumentVersionData and an optional folder Reference, set through
 * the nested Builder. build() returns a copy of the builder's private instance, so later builder
 * calls do not change results already built. document() and version() return their raw values,
 * while folder() wraps its value in Optional.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class ProjectDocumentData implements SDKData {

    private DocumentData document;
    private DocumentVersionData version;
    private Reference folder;

    protected ProjectDocumentData() {
    }

    /**
     * Returned unwrapped, so this is null when the builder never set it.
     */
    public DocumentData document() {
        return document;
    }

    /**
     * Returns the same DocumentVersionData instance that was passed to the builder, since copy()
     * does not clone it.
     */
    public DocumentVersionData version() {
        return version;
    }

    public Optional<Reference> folder() {
        return Optional.ofNullable(folder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProjectDocumentData instance = new ProjectDocumentData();

        public Builder document(DocumentData document) {
            instance.document = document;
            return this;
        }

        public Builder version(DocumentVersionData version) {
            instance.version = version;
            return this;
        }

        public Builder folder(Reference folder) {
            instance.folder = folder;
            return this;
        }

        public Builder folder(Optional<? extends Reference> folder) {
            instance.folder = folder.orElse(null);
            return this;
        }

        public ProjectDocumentData build() {
            return instance.copy();
        }
    }

    /**
     * Shallow copy: the nested document and version objects, including the annotation comment list
     * inside the version, are shared with the builder's instance.
     */
    private ProjectDocumentData copy() {
        ProjectDocumentData copy = new ProjectDocumentData();
        copy.document = document;
        copy.version = version;
        copy.folder = folder;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProjectDocumentData other)) return false;
        // Equality also depends on the nested equals methods, so the version part compares all
        // sixteen DocumentVersionData fields, and two null folders count as equal.
        return Objects.equals(document, other.document)
                && Objects.equals(version, other.version)
                && Objects.equals(folder, other.folder);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields, so any change to a shared nested version's comment list
        // also changes this object's hash.
        return Objects.hash(document, version, folder);
    }

    @Override
    public String toString() {
        return "ProjectDocumentData" + toJSON();
    }
}
