/*
 * Holds the two IDocumentVersionOptions flags, annotations and approvals, without the
 * includeProjects flag of DocumentVersionDataRequest; FindDocumentRequest takes it as its optional
 * options. Values are set through Builder, which changes one hidden instance, and build() returns
 * a copy, so later builder calls do not reach objects already built. Both flags default to false.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.mixins.IDocumentVersionOptions;
import java.util.Objects;

public class DocumentVersionOptions implements IDocumentVersionOptions, SDKData {

    private boolean includeAnnotations;
    private boolean includeApprovals;

    protected DocumentVersionOptions() {
    }

    public boolean includeAnnotations() {
        return includeAnnotations;
    }

    public boolean includeApprovals() {
        return includeApprovals;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentVersionOptions instance = new DocumentVersionOptions();

        public Builder includeAnnotations(boolean includeAnnotations) {
            instance.includeAnnotations = includeAnnotations;
            return this;
        }

        public Builder includeApprovals(boolean includeApprovals) {
            instance.includeApprovals = includeApprovals;
            return this;
        }

        public DocumentVersionOptions build() {
            return instance.copy();
        }
    }

    /**
     * Field-by-field copy; a new field has to be added here, in equals and in hashCode together,
     * or built objects will not carry it.
     */
    private DocumentVersionOptions copy() {
        DocumentVersionOptions copy = new DocumentVersionOptions();
        copy.includeAnnotations = includeAnnotations;
        copy.includeApprovals = includeApprovals;
        return copy;
    }

    /**
     * Both flags must match; Objects.equals autoboxes each primitive before comparing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentVersionOptions other)) return false;
        return Objects.equals(includeAnnotations, other.includeAnnotations)
                && Objects.equals(includeApprovals, other.includeApprovals);
    }

    @Override
    public int hashCode() {
        return Objects.hash(includeAnnotations, includeApprovals);
    }

    @Override
    public String toString() {
        return "DocumentVersionOptions" + toJSON();
    }
}
