/*
 * Carries one document's id, name and last version number, with an optional description, last
 * revision and modification timestamp, as an immutable SDK value. A Builder writes each field into
 * a private instance and build() returns a copy, so later builder calls leave built values
 * unchanged. id and name are returned as stored, lastVersion is 0 unless set, and the other three
 * read back as Optionals that are empty when unset. Equality and hash use all six fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class DocumentData implements SDKData {

    private String id;
    private String name;
    private String description;
    private String lastRevision;
    /**
     * Held as an int, so it is never null, and a document built without it reports version 0.
     */
    private int lastVersion;
    private Timestamp modificationDate;

    protected DocumentData() {
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Optional<String> description() {
        return Optional.ofNullable(description);
    }

    public Optional<String> lastRevision() {
        return Optional.ofNullable(lastRevision);
    }

    /**
     * No range check is made; any int, including a negative one, is kept as given.
     */
    public int lastVersion() {
        return lastVersion;
    }

    public Optional<Timestamp> modificationDate() {
        return Optional.ofNullable(modificationDate);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentData instance = new DocumentData();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public Builder description(String description) {
            instance.description = description;
            return this;
        }

        public Builder description(Optional<? extends String> description) {
            instance.description = description.orElse(null);
            return this;
        }

        public Builder lastRevision(String lastRevision) {
            instance.lastRevision = lastRevision;
            return this;
        }

        public Builder lastRevision(Optional<? extends String> lastRevision) {
            // An empty Optional sets the revision back to null, undoing an earlier lastRevision
            // call on this builder.
            instance.lastRevision = lastRevision.orElse(null);
            return this;
        }

        public Builder lastVersion(int lastVersion) {
            instance.lastVersion = lastVersion;
            return this;
        }

        public Builder modificationDate(Timestamp modificationDate) {
            instance.modificationDate = modificationDate;
            return this;
        }

        public Builder modificationDate(Optional<? extends Timestamp> modificationDate) {
            instance.modificationDate = modificationDate.orElse(null);
            return this;
        }

        public DocumentData build() {
            // The copy is shallow: the builder and the result share the same Timestamp object.
            return instance.copy();
        }
    }

    private DocumentData copy() {
        DocumentData copy = new DocumentData();
        copy.id = id;
        copy.name = name;
        copy.description = description;
        copy.lastRevision = lastRevision;
        copy.lastVersion = lastVersion;
        copy.modificationDate = modificationDate;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentData other)) return false;
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name)
                && Objects.equals(description, other.description)
                && Objects.equals(lastRevision, other.lastRevision)
                && Objects.equals(lastVersion, other.lastVersion)
                && Objects.equals(modificationDate, other.modificationDate);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes lastVersion and hashes the fields as an array, so equal values always
        // get equal hashes, as equals requires.
        return Objects.hash(id, name, description, lastRevision, lastVersion, modificationDate);
    }

    @Override
    public String toString() {
        // An unset description is left out of the JSON rather than printed as null.
        return "DocumentData" + toJSON();
    }
}
