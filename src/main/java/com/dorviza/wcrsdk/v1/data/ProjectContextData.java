/*
 * Pairs a required-looking project Reference with an optional folder Reference, both set through
 * the nested Builder. build() returns a copy of the builder's private instance, so results already
 * built do not change. project() returns its raw value, while folder() wraps its value in
 * Optional, and equals and hashCode use both fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class ProjectContextData implements SDKData {

    private Reference project;
    private Reference folder;

    protected ProjectContextData() {
    }

    /**
     * Returned unwrapped, so this is null if the builder never set a project.
     */
    public Reference project() {
        return project;
    }

    public Optional<Reference> folder() {
        return Optional.ofNullable(folder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProjectContextData instance = new ProjectContextData();

        public Builder project(Reference project) {
            instance.project = project;
            return this;
        }

        public Builder folder(Reference folder) {
            instance.folder = folder;
            return this;
        }

        /**
         * An empty Optional clears the folder to null, and a null Optional throws
         * NullPointerException.
         */
        public Builder folder(Optional<? extends Reference> folder) {
            instance.folder = folder.orElse(null);
            return this;
        }

        public ProjectContextData build() {
            return instance.copy();
        }
    }

    /**
     * Copies references only: the built object shares its Reference instances with the builder.
     */
    private ProjectContextData copy() {
        ProjectContextData copy = new ProjectContextData();
        copy.project = project;
        copy.folder = folder;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProjectContextData other)) return false;
        // Also uses Reference.equals, so two folders with the same id and name but different types
        // make the objects unequal.
        return Objects.equals(project, other.project)
                && Objects.equals(folder, other.folder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(project, folder);
    }

    @Override
    public String toString() {
        return "ProjectContextData" + toJSON();
    }
}
