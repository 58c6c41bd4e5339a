/*
 * Holds a single flag, includeProjects, for a document data request. Callers set it through
 * Builder and get a separate copy from build(), so one builder can produce several requests.
 * Equality and hash code follow the flag, and toString prefixes the class name to the toJSON
 * output that SDKData supplies.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

public class DocumentDataRequest implements SDKData {

    private boolean includeProjects;

    /**
     * Protected, so code outside the package and its subclasses goes through builder(); the flag
     * starts false.
     */
    protected DocumentDataRequest() {
    }

    public boolean includeProjects() {
        return includeProjects;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentDataRequest instance = new DocumentDataRequest();

        public Builder includeProjects(boolean includeProjects) {
            instance.includeProjects = includeProjects;
            return this;
        }

        public DocumentDataRequest build() {
            return instance.copy();
        }
    }

    private DocumentDataRequest copy() {
        DocumentDataRequest copy = new DocumentDataRequest();
        copy.includeProjects = includeProjects;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentDataRequest other)) return false;
        return Objects.equals(includeProjects, other.includeProjects);
    }

    @Override
    public int hashCode() {
        return Objects.hash(includeProjects);
    }

    @Override
    public String toString() {
        return "DocumentDataRequest" + toJSON();
    }
}
