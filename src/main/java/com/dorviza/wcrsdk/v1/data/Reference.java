/*
 * Carries an id and a name, plus an optional SDKReferenceType. Instances come from the nested
 * Builder or the two-argument of shortcut, and build() returns a copy of the builder's private
 * instance. The type field takes part in equals and hashCode, so the same id and name with a
 * different type, or with no type, give unequal references.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.enums.SDKReferenceType;
import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

/**
 * The ID and name of an entity, with its type where the caller sets one.
 */
public class Reference implements SDKData {

    private String id;
    private String name;
    /**
     * Null unless the builder sets it; type() then returns an empty Optional.
     */
    private SDKReferenceType type;

    protected Reference() {
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Optional<SDKReferenceType> type() {
        return Optional.ofNullable(type);
    }

    /**
     * Leaves type null, so Reference.of("1", "A") is not equal to a reference built with the same
     * id and name plus a type.
     */
    public static Reference of(String id, String name) {
        return builder().id(id).name(name).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Reference instance = new Reference();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public Builder type(SDKReferenceType type) {
            instance.type = type;
            return this;
        }

        /**
         * An empty Optional resets the type to null, and a null Optional throws
         * NullPointerException.
         */
        public Builder type(Optional<? extends SDKReferenceType> type) {
            instance.type = type.orElse(null);
            return this;
        }

        public Reference build() {
            return instance.copy();
        }
    }

    private Reference copy() {
        Reference copy = new Reference();
        copy.id = id;
        copy.name = name;
        copy.type = type;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Returns false for null and accepts subclasses; all three fields must match, with two
        // null types counting as equal.
        if (!(o instanceof Reference other)) return false;
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name)
                && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, type);
    }

    @Override
    public String toString() {
        return "Reference" + toJSON();
    }
}
