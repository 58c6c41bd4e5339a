/*
 * Holds document options used as the document field of the upload and link requests: identifiers,
 * naming, versioning text, a create flag and a three-state auto-name setting. Values go in through
 * the nested Builder, which writes into one private instance and returns a fresh copy from build,
 * so a builder can be reused without changing earlier results. Every field except create may be
 * left null and reads back as Optional, while create is a primitive that defaults to false.
 * Equality, hashing and copying each cover all nine fields.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class UploadDocumentFileOptions implements SDKData {

    private String id;
    private String name;
    private String previousVersion;
    /**
     * Primitive, so an unset value means false, and unlike the other fields it cannot be absent.
     */
    private boolean create;
    private String sourceID;
    private String versionComment;
    private String description;
    private String type;
    /**
     * Boxed so it can hold three states: null means not given, while true and false are explicit
     * choices.
     */
    private Boolean autoName;

    protected UploadDocumentFileOptions() {
    }

    public Optional<String> id() {
        return Optional.ofNullable(id);
    }

    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    public Optional<String> previousVersion() {
        return Optional.ofNullable(previousVersion);
    }

    public boolean isCreate() {
        return create;
    }

    public Optional<String> sourceID() {
        return Optional.ofNullable(sourceID);
    }

    public Optional<String> versionComment() {
        return Optional.ofNullable(versionComment);
    }

    public Optional<String> description() {
        return Optional.ofNullable(description);
    }

    public Optional<String> type() {
        return Optional.ofNullable(type);
    }

    public Optional<Boolean> autoName() {
        // Gives the raw three-state value; isAutoName gives the effective value with the default
        // applied.
        return Optional.ofNullable(autoName);
    }

    /**
     * Documents are named automatically unless the request turns it off.
     */
    public boolean isAutoName() {
        // The null test comes first, so the unboxing in the second operand never sees null.
        // Examples: never set gives true, autoName(true) gives true, autoName(false) gives false,
        // and autoName(Optional.empty()) stores null and so gives true.
        return autoName == null || autoName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final UploadDocumentFileOptions instance = new UploadDocumentFileOptions();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        /**
         * Optional overloads like this one store orElse(null), so an empty Optional clears the
         * field, and a null Optional throws NullPointerException.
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

        public Builder previousVersion(String previousVersion) {
            instance.previousVersion = previousVersion;
            return this;
        }

        public Builder previousVersion(Optional<? extends String> previousVersion) {
            instance.previousVersion = previousVersion.orElse(null);
            return this;
        }

        /**
         * There is no Optional overload because the field is primitive, and calling this twice
         * keeps the last value.
         */
        public Builder create(boolean create) {
            instance.create = create;
            return this;
        }

        public Builder sourceID(String sourceID) {
            instance.sourceID = sourceID;
            return this;
        }

        public Builder sourceID(Optional<? extends String> sourceID) {
            instance.sourceID = sourceID.orElse(null);
            return this;
        }

        public Builder versionComment(String versionComment) {
            instance.versionComment = versionComment;
            return this;
        }

        public Builder versionComment(Optional<? extends String> versionComment) {
            instance.versionComment = versionComment.orElse(null);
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

        public Builder type(String type) {
            instance.type = type;
            return this;
        }

        public Builder type(Optional<? extends String> type) {
            instance.type = type.orElse(null);
            return this;
        }

        /**
         * A null argument is accepted and resets the option to not given, which isAutoName treats
         * as true.
         */
        public Builder autoName(Boolean autoName) {
            instance.autoName = autoName;
            return this;
        }

        public Builder autoName(Optional<? extends Boolean> autoName) {
            instance.autoName = autoName.orElse(null);
            return this;
        }

        public UploadDocumentFileOptions build() {
            return instance.copy();
        }
    }

    /**
     * Shallow copy, but the strings and the Boolean are immutable, so sharing them with the
     * builder's instance cannot change the result.
     */
    private UploadDocumentFileOptions copy() {
        UploadDocumentFileOptions copy = new UploadDocumentFileOptions();
        copy.id = id;
        copy.name = name;
        copy.previousVersion = previousVersion;
        copy.create = create;
        copy.sourceID = sourceID;
        copy.versionComment = versionComment;
        copy.description = description;
        copy.type = type;
        copy.autoName = autoName;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadDocumentFileOptions other)) return false;
        // Objects.equals boxes create here. autoName treats two nulls as equal, so an unset option
        // differs from an explicit true even though isAutoName gives true for both.
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name)
                && Objects.equals(previousVersion, other.previousVersion)
                && Objects.equals(create, other.create)
                && Objects.equals(sourceID, other.sourceID)
                && Objects.equals(versionComment, other.versionComment)
                && Objects.equals(description, other.description)
                && Objects.equals(type, other.type)
                && Objects.equals(autoName, other.autoName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, previousVersion, create, sourceID, versionComment, description, type, autoName);
    }

    @Override
    public String toString() {
        return "UploadDocumentFileOptions" + toJSON();
    }
}
