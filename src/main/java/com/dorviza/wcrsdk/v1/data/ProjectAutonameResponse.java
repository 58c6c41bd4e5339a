/*
 * Wraps a single boolean flag, editField, which can be built through the Builder or through the of
 * shortcut. The Builder fills a private instance, and build() returns a copy of it.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

public class ProjectAutonameResponse implements SDKData {

    /**
     * Primitive, so it is false unless the builder sets it.
     */
    private boolean editField;

    protected ProjectAutonameResponse() {
    }

    public boolean editField() {
        return editField;
    }

    /**
     * Shortcut for builder().editField(value).build(), which suits this class because it has only
     * the one field.
     */
    public static ProjectAutonameResponse of(boolean editField) {
        return builder().editField(editField).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProjectAutonameResponse instance = new ProjectAutonameResponse();

        public Builder editField(boolean editField) {
            instance.editField = editField;
            return this;
        }

        public ProjectAutonameResponse build() {
            return instance.copy();
        }
    }

    private ProjectAutonameResponse copy() {
        ProjectAutonameResponse copy = new ProjectAutonameResponse();
        copy.editField = editField;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProjectAutonameResponse other)) return false;
        return Objects.equals(editField, other.editField);
    }

    @Override
    public int hashCode() {
        // Objects.hash of one boolean is 31 plus the Boolean hash, so true gives 31 + 1231 = 1262
        // and false gives 31 + 1237 = 1268.
        return Objects.hash(editField);
    }

    @Override
    public String toString() {
        return "ProjectAutonameResponse" + toJSON();
    }
}
