/*
 * Holds one DocumentData and a list of ProjectContextData, assembled through a nested Builder.
 * Setters and adders work on one private instance, and build returns a copy with its own
 * ArrayList, though the document and the list elements are shared, not cloned.
 */
package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.DocumentData;
import com.dorviza.wcrsdk.v1.data.ProjectContextData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DocumentDataResponse implements SDKData {

    private DocumentData document;
    /**
     * Starts empty rather than null, so callers can iterate projects() without a null check.
     */
    private List<ProjectContextData> projects = new ArrayList<>();

    protected DocumentDataResponse() {
    }

    public DocumentData document() {
        return document;
    }

    public List<ProjectContextData> projects() {
        return projects;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentDataResponse instance = new DocumentDataResponse();

        public Builder document(DocumentData document) {
            instance.document = document;
            return this;
        }

        public Builder projects(Collection<? extends ProjectContextData> projects) {
            // Discards any projects added before this call and copies the given collection; a null
            // collection throws NullPointerException.
            instance.projects = new ArrayList<>(projects);
            return this;
        }

        public Builder addProjects(ProjectContextData element) {
            // Appends without checking for duplicates or null, so adding the same context twice
            // lists it twice.
            instance.projects.add(element);
            return this;
        }

        public Builder addAllProjects(Collection<? extends ProjectContextData> elements) {
            instance.projects.addAll(elements);
            return this;
        }

        public DocumentDataResponse build() {
            return instance.copy();
        }
    }

    private DocumentDataResponse copy() {
        DocumentDataResponse copy = new DocumentDataResponse();
        copy.document = document;
        // A new list means the built response and the builder stop sharing one. Example: building
        // after adding p gives [p], and adding q and building again gives [p, q] while the first
        // response keeps [p].
        copy.projects = new ArrayList<>(projects);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentDataResponse other)) return false;
        return Objects.equals(document, other.document)
                && Objects.equals(projects, other.projects);
    }

    @Override
    public int hashCode() {
        return Objects.hash(document, projects);
    }

    @Override
    public String toString() {
        return "DocumentDataResponse" + toJSON();
    }
}
