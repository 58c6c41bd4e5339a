/*
 * Holds a project, an optional folder and optional document options, collected through a nested
 * Builder. Setters write into one private instance and build returns a new shallow copy, so the
 * builder can be reused and later calls do not alter requests already built. Its fields are a
 * subset of LinkFileRequest's, which adds an accessor and a file path.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.mixins.IUploadDocumentRequest;
import java.util.Objects;
import java.util.Optional;

public class UploadDocumentRequest implements IUploadDocumentRequest, SDKData {

    private ReferenceLookup project;
    private ReferenceLookup folder;
    private UploadDocumentFileOptions document;

    protected UploadDocumentRequest() {
    }

    /**
     * Returned as stored; build does not require it, so it is null if never set.
     */
    public ReferenceLookup project() {
        return project;
    }

    public Optional<ReferenceLookup> folder() {
        return Optional.ofNullable(folder);
    }

    public Optional<UploadDocumentFileOptions> document() {
        return Optional.ofNullable(document);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final UploadDocumentRequest instance = new UploadDocumentRequest();

        public Builder project(ReferenceLookup project) {
            instance.project = project;
            return this;
        }

        public Builder folder(ReferenceLookup folder) {
            instance.folder = folder;
            return this;
        }

        /**
         * Takes the same Optional form that folder() returns, so a value read from one request can
         * be passed straight into another builder, and an empty Optional clears the field.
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

        public UploadDocumentRequest build() {
            return instance.copy();
        }
    }

    private UploadDocumentRequest copy() {
        UploadDocumentRequest copy = new UploadDocumentRequest();
        copy.project = project;
        copy.folder = folder;
        copy.document = document;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadDocumentRequest other)) return false;
        // Compares all three fields in a null-aware way; document equality rests on
        // UploadDocumentFileOptions.equals, which checks all nine of its fields.
        return Objects.equals(project, other.project)
                && Objects.equals(folder, other.folder)
                && Objects.equals(document, other.document);
    }

    @Override
    public int hashCode() {
        return Objects.hash(project, folder, document);
    }

    @Override
    public String toString() {
        return "UploadDocumentRequest" + toJSON();
    }
}
