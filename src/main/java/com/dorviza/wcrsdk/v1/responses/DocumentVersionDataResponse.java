/*
 * Holds a document Reference, one DocumentVersionData and a list of ProjectContextData, collected
 * through a nested Builder. The builder writes into one private instance, and build returns a copy
 * with a fresh project list, so the builder can keep being used without touching earlier results.
 * document and version are plain getters that return null if never set.
 */
package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.DocumentVersionData;
import com.dorviza.wcrsdk.v1.data.ProjectContextData;
import com.dorviza.wcrsdk.v1.data.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DocumentVersionDataResponse implements SDKData {

    private Reference document;
    private DocumentVersionData version;
    /**
     * Initialized empty, and since projects(null) throws before assigning, the field is never
     * null.
     */
    private List<ProjectContextData> projects = new ArrayList<>();

    protected DocumentVersionDataResponse() {
    }

    public Reference document() {
        return document;
    }

    public DocumentVersionData version() {
        return version;
    }

    public List<ProjectContextData> projects() {
        return projects;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentVersionDataResponse instance = new DocumentVersionDataResponse();

        public Builder document(Reference document) {
            instance.document = document;
            return this;
        }

        public Builder version(DocumentVersionData version) {
            instance.version = version;
            return this;
        }

        public Builder projects(Collection<? extends ProjectContextData> projects) {
            // Order matters: this replaces the list, so items added earlier through addProjects or
            // addAllProjects are lost.
            instance.projects = new ArrayList<>(projects);
            return this;
        }

        public Builder addProjects(ProjectContextData element) {
            instance.projects.add(element);
            return this;
        }

        public Builder addAllProjects(Collection<? extends ProjectContextData> elements) {
            instance.projects.addAll(elements);
            return this;
        }

        public DocumentVersionDataResponse build() {
            return instance.copy();
        }
    }

    private DocumentVersionDataResponse copy() {
        DocumentVersionDataResponse copy = new DocumentVersionDataResponse();
        copy.document = document;
        copy.version = version;
        copy.projects = new ArrayList<>(projects);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentVersionDataResponse other)) return false;
        // Lists compare element by element in order, so the same projects added in a different
        // order make two responses unequal.
        return Objects.equals(document, other.document)
                && Objects.equals(version, other.version)
                && Objects.equals(projects, other.projects);
    }

    @Override
    public int hashCode() {
        // Hashes the list contents in order, matching the equality check above.
        return Objects.hash(document, version, projects);
    }

    @Override
    public String toString() {
        return "DocumentVersionDataResponse" + toJSON();
    }
}
