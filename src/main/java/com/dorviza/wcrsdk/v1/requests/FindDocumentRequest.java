/*
 * Describes a document search: a required project lookup, plus an optional folder, document and
 * version-loading options. Each optional part has two builder overloads, one taking the value or
 * null and one taking an Optional whose empty case stores null, and the getters wrap the nullable
 * fields back into Optional. build() returns a field-by-field copy, while the lookup and options
 * objects themselves are shared.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.DocumentLookup;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import java.util.Objects;
import java.util.Optional;

public class FindDocumentRequest implements SDKData {

    private ReferenceLookup project;
    private ReferenceLookup folder;
    private DocumentLookup document;
    private DocumentVersionOptions options;

    protected FindDocumentRequest() {
    }

    /**
     * Returned directly rather than as an Optional; it is null if the builder never set a project,
     * since build() does not check it.
     */
    public ReferenceLookup project() {
        return project;
    }

    public Optional<ReferenceLookup> folder() {
        return Optional.ofNullable(folder);
    }

    public Optional<DocumentLookup> document() {
        return Optional.ofNullable(document);
    }

    /**
     * When empty, the request carries no DocumentVersionOptions at all, which is not the same as
     * options whose two flags are false; equals treats the two cases as different.
     */
    public Optional<DocumentVersionOptions> options() {
        return Optional.ofNullable(options);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final FindDocumentRequest instance = new FindDocumentRequest();

        public Builder project(ReferenceLookup project) {
            instance.project = project;
            return this;
        }

        public Builder folder(ReferenceLookup folder) {
            instance.folder = folder;
            return this;
        }

        public Builder folder(Optional<? extends ReferenceLookup> folder) {
            instance.folder = folder.orElse(null);
            return this;
        }

        public Builder document(DocumentLookup document) {
            instance.document = document;
            return this;
        }

        public Builder document(Optional<? extends DocumentLookup> document) {
            instance.document = document.orElse(null);
            return this;
        }

        /**
         * Both overloads write the same field, so the last call wins; options(Optional.empty())
         * undoes an earlier options(value).
         */
        public Builder options(DocumentVersionOptions options) {
            instance.options = options;
            return this;
        }

        public Builder options(Optional<? extends DocumentVersionOptions> options) {
            instance.options = options.orElse(null);
            return this;
        }

        public FindDocumentRequest build() {
            return instance.copy();
        }
    }

    private FindDocumentRequest copy() {
        FindDocumentRequest copy = new FindDocumentRequest();
        copy.project = project;
        copy.folder = folder;
        copy.document = document;
        copy.options = options;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FindDocumentRequest other)) return false;
        // Compares all four parts, including null ones; a missing folder equals only another
        // missing folder.
        return Objects.equals(project, other.project)
                && Objects.equals(folder, other.folder)
                && Objects.equals(document, other.document)
                && Objects.equals(options, other.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(project, folder, document, options);
    }

    @Override
    public String toString() {
        return "FindDocumentRequest" + toJSON();
    }
}
