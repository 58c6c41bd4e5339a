/*
 * Carries three flags for loading a document version: the two IDocumentVersionOptions flags for
 * annotations and approvals, plus includeProjects. Builder writes into one private instance and
 * build() hands back a fresh copy, so setting a flag after build() leaves earlier results
 * unchanged. Flags that are never set stay false.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.mixins.IDocumentVersionOptions;
import java.util.Objects;

public class DocumentVersionDataRequest implements IDocumentVersionOptions, SDKData {

    private boolean includeAnnotations;
    private boolean includeApprovals;
    private boolean includeProjects;

    /**
     * Protected: subclasses and package code may construct it directly, while others use
     * builder().
     */
    protected DocumentVersionDataRequest() {
    }

    public boolean includeAnnotations() {
        return includeAnnotations;
    }

    public boolean includeApprovals() {
        return includeApprovals;
    }

    public boolean includeProjects() {
        return includeProjects;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentVersionDataRequest instance = new DocumentVersionDataRequest();

        public Builder includeAnnotations(boolean includeAnnotations) {
            instance.includeAnnotations = includeAnnotations;
            return this;
        }

        public Builder includeApprovals(boolean includeApprovals) {
            instance.includeApprovals = includeApprovals;
            return this;
        }

        public Builder includeProjects(boolean includeProjects) {
            instance.includeProjects = includeProjects;
            return this;
        }

        /**
         * Copying lets a builder be reused: includeProjects(true).build() followed by
         * includeProjects(false).build() gives two requests, and the first still reports true.
         */
        public DocumentVersionDataRequest build() {
            return instance.copy();
        }
    }

    private DocumentVersionDataRequest copy() {
        DocumentVersionDataRequest copy = new DocumentVersionDataRequest();
        copy.includeAnnotations = includeAnnotations;
        copy.includeApprovals = includeApprovals;
        copy.includeProjects = includeProjects;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality needs all three flags to match; the instanceof test means a
        // DocumentVersionOptions with the same two flags is never equal, since it is a separate
        // class.
        if (!(o instanceof DocumentVersionDataRequest other)) return false;
        return Objects.equals(includeAnnotations, other.includeAnnotations)
                && Objects.equals(includeApprovals, other.includeApprovals)
                && Objects.equals(includeProjects, other.includeProjects);
    }

    @Override
    public int hashCode() {
        return Objects.hash(includeAnnotations, includeApprovals, includeProjects);
    }

    @Override
    public String toString() {
        return "DocumentVersionDataRequest" + toJSON();
    }
}
