/*
 * Holds an optional id and an optional name as lookup criteria, set through the nested Builder.
 * build() returns a copy of the builder's private instance, so the builder can be reused. Both
 * getters wrap their fields in Optional, so either can be absent, and so can both.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.mixins.ILookup;
import java.util.Objects;
import java.util.Optional;

/**
 * Finds an entity by its ID or, without one, by its name.
 */
public class ReferenceLookup implements ILookup, SDKData {

    private String id;
    private String name;

    protected ReferenceLookup() {
    }

    /**
     * Empty when no id was set; nothing in this class requires that an id or a name be present.
     */
    public Optional<String> id() {
        return Optional.ofNullable(id);
    }

    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ReferenceLookup instance = new ReferenceLookup();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        /**
         * An empty Optional clears the id to null, and a null Optional throws NullPointerException
         * from orElse.
         */
        public Builder id(Optional<? extends String> id) {
            instance.id = id.orElse(null);
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public Builder name(Optional<? extends String> name) {
            instance.name = name.orElse(null);
            return this;
        }

        public ReferenceLookup build() {
            return instance.copy();
        }
    }

    /**
     * Both fields are Strings, so copying the references fully separates the built object from the
     * builder.
     */
    private ReferenceLookup copy() {
        ReferenceLookup copy = new ReferenceLookup();
        copy.id = id;
        copy.name = name;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReferenceLookup other)) return false;
        // Two lookups with both fields null compare equal, and a lookup with only a name never
        // equals one that also has an id.
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "ReferenceLookup" + toJSON();
    }
}
