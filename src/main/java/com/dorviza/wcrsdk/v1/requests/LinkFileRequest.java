/*
 * Holds a project, an optional folder, optional document options, an optional accessor and a file
 * path, gathered through a nested Builder. Setters write into one private instance and build
 * returns a field-by-field copy, so the builder can be reused. The copy is shallow and shares the
 * ReferenceLookup and options objects. Folder, document and accessor read back as Optional, while
 * project and filePath come back as stored.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.mixins.IUploadDocumentRequest;
import java.util.Objects;
import java.util.Optional;

public class LinkFileRequest implements IUploadDocumentRequest, SDKData {

    /**
     * Nothing checks project or filePath, so if they are never set they stay null and their
     * getters return null.
     */
    private ReferenceLookup project;
    private ReferenceLookup folder;
    private UploadDocumentFileOptions document;
    private ReferenceLookup accessor;
    private String filePath;

    protected LinkFileRequest() {
    }

    public ReferenceLookup project() {
        return project;
    }

    public Optional<ReferenceLookup> folder() {
        // A folder that was never set, or was cleared with an empty Optional, comes back as
        // Optional.empty().
        return Optional.ofNullable(folder);
    }

    public Optional<UploadDocumentFileOptions> document() {
        return Optional.ofNullable(document);
    }

    public Optional<ReferenceLookup> accessor() {
        return Optional.ofNullable(accessor);
    }

    public String filePath() {
        return filePath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final LinkFileRequest instance = new LinkFileRequest();

        public Builder project(ReferenceLookup project) {
            instance.project = project;
            return this;
        }

        public Builder folder(ReferenceLookup folder) {
            instance.folder = folder;
            return this;
        }

        /**
         * This overload is for callers that already hold an Optional. An empty one clears the
         * field to null, and a null Optional argument throws NullPointerException from orElse.
         */
        public Builder folder(Optional<? extends ReferenceLookup> folder) {
            instance.folder = folder.orElse(null);
            return this;
        }

        public Builder document(UploadDocumentFileOptions document) {
            instance.document = document;
            return this;
        }

        public Builder document(Optional<? extends UploadDocumentFileOptions> document) {
            instance.document = document.orElse(null);
            return this;
        }

        public Builder accessor(ReferenceLookup accessor) {
            instance.accessor = accessor;
            return this;
        }

        public Builder accessor(Optional<? extends ReferenceLookup> accessor) {
            instance.accessor = accessor.orElse(null);
            return this;
        }

        public Builder filePath(String filePath) {
            instance.filePath = filePath;
            return this;
        }

        public LinkFileRequest build() {
            return instance.copy();
        }
    }

    private LinkFileRequest copy() {
        LinkFileRequest copy = new LinkFileRequest();
        copy.project = project;
        copy.folder = folder;
        copy.document = document;
        copy.accessor = accessor;
        copy.filePath = filePath;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LinkFileRequest other)) return false;
        // Compares all five fields in a null-aware way, so two requests with the same unset fields
        // are equal.
        return Objects.equals(project, other.project)
                && Objects.equals(folder, other.folder)
                && Objects.equals(document, other.document)
                && Objects.equals(accessor, other.accessor)
                && Objects.equals(filePath, other.filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(project, folder, document, accessor, filePath);
    }

    @Override
    public String toString() {
        return "LinkFileRequest" + toJSON();
    }
}
