/*
 * Holds up to three optional lookup criteria, an id, a name and a nested ReferenceLookup type,
 * which callers assemble through the nested Builder. The Builder fills one private instance, and
 * each build() returns a fresh copy of it, so the builder can keep changing and be built again
 * without touching earlier results. The getters wrap each field in an Optional, and equals and
 * hashCode both use all three fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.mixins.ILookup;
import java.util.Objects;
import java.util.Optional;

/**
 * Finds a document by ID or name; a document type lookup alone only filters the listed documents.
 */
public class DocumentLookup implements ILookup, SDKData {

    private String id;
    private String name;
    private ReferenceLookup type;

    /**
     * Protected, so outside this package and its subclasses the Builder is the only way to get an
     * instance; a new one starts with all three fields null.
     */
    protected DocumentLookup() {
    }

    public Optional<String> id() {
        return Optional.ofNullable(id);
    }

    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    public Optional<ReferenceLookup> type() {
        return Optional.ofNullable(type);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentLookup instance = new DocumentLookup();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        /**
         * An empty Optional clears the field back to null, and a null Optional throws
         * NullPointerException from orElse.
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

        public Builder type(ReferenceLookup type) {
            instance.type = type;
            return this;
        }

        public Builder type(Optional<? extends ReferenceLookup> type) {
            instance.type = type.orElse(null);
            return this;
        }

        public DocumentLookup build() {
            return instance.copy();
        }
    }

    /**
     * Shallow copy: the result shares the same ReferenceLookup object that was set on the builder.
     */
    private DocumentLookup copy() {
        DocumentLookup copy = new DocumentLookup();
        copy.id = id;
        copy.name = name;
        copy.type = type;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Pattern-matching instanceof returns false for null and accepts subclasses, so a subclass
        // instance with the same three fields compares equal.
        if (!(o instanceof DocumentLookup other)) return false;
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
        return "DocumentLookup" + toJSON();
    }
}
