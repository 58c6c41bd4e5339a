/*
 * Holds a project Reference and a list of ProjectDocumentData, built through a nested Builder. The
 * builder fills one private instance, and build returns a copy with its own list, so one builder
 * can produce several responses whose lists do not affect each other. The project reference and
 * the list elements are shared, not cloned.
 */
package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.ProjectDocumentData;
import com.dorviza.wcrsdk.v1.data.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ProjectDocumentListResponse implements SDKData {

    private Reference project;
    /**
     * Never null: it starts empty, and documents(null) throws before replacing it.
     */
    private List<ProjectDocumentData> documents = new ArrayList<>();

    protected ProjectDocumentListResponse() {
    }

    public Reference project() {
        return project;
    }

    public List<ProjectDocumentData> documents() {
        return documents;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProjectDocumentListResponse instance = new ProjectDocumentListResponse();

        public Builder project(Reference project) {
            instance.project = project;
            return this;
        }

        public Builder documents(Collection<? extends ProjectDocumentData> documents) {
            // Copies the collection, so later changes to the caller's collection do not reach the
            // builder.
            instance.documents = new ArrayList<>(documents);
            return this;
        }

        public Builder addDocuments(ProjectDocumentData element) {
            // Example: addDocuments(a) then addAllDocuments([b, c]) gives [a, b, c], and a null
            // element is stored as given.
            instance.documents.add(element);
            return this;
        }

        public Builder addAllDocuments(Collection<? extends ProjectDocumentData> elements) {
            instance.documents.addAll(elements);
            return this;
        }

        public ProjectDocumentListResponse build() {
            return instance.copy();
        }
    }

    private ProjectDocumentListResponse copy() {
        ProjectDocumentListResponse copy = new ProjectDocumentListResponse();
        copy.project = project;
        copy.documents = new ArrayList<>(documents);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProjectDocumentListResponse other)) return false;
        return Objects.equals(project, other.project)
                && Objects.equals(documents, other.documents);
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing the project and the document list in order.
        return Objects.hash(project, documents);
    }

    @Override
    public String toString() {
        return "ProjectDocumentListResponse" + toJSON();
    }
}
