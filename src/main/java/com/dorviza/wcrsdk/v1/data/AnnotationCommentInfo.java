/*
 * Holds one annotation comment as an immutable SDK value. A Builder fills a private working
 * instance field by field, and build() returns a copy of it, so later builder calls do not change
 * objects already built. Every field except id is read back as an Optional, which is empty when
 * the field was never set or was set to null. Equality and hash use all six fields, and toString
 * prints the class name followed by the JSON form.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class AnnotationCommentInfo implements SDKData {

    private String id;
    private String text;
    private Timestamp modificationDate;
    private UserInfo user;
    private UserInfo delegate;
    private Integer page;

    /**
     * Takes no arguments so the Builder and the copy step can start from an all-null instance.
     */
    protected AnnotationCommentInfo() {
    }

    public String id() {
        // Returned as stored; the builder does not check it, so this is null if id was never set.
        return id;
    }

    public Optional<String> text() {
        return Optional.ofNullable(text);
    }

    public Optional<Timestamp> modificationDate() {
        return Optional.ofNullable(modificationDate);
    }

    public Optional<UserInfo> user() {
        return Optional.ofNullable(user);
    }

    public Optional<UserInfo> delegate() {
        return Optional.ofNullable(delegate);
    }

    public Optional<Integer> page() {
        return Optional.ofNullable(page);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The working instance. Each setter writes into it and build() copies it, so the same
         * Builder can be reused to build several values that differ in a few fields.
         */
        private final AnnotationCommentInfo instance = new AnnotationCommentInfo();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder text(String text) {
            instance.text = text;
            return this;
        }

        public Builder text(Optional<? extends String> text) {
            // An empty Optional clears the field back to null, while a null Optional itself throws
            // a NullPointerException here; the other Optional overloads behave the same way.
            instance.text = text.orElse(null);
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

        public Builder user(UserInfo user) {
            instance.user = user;
            return this;
        }

        public Builder user(Optional<? extends UserInfo> user) {
            instance.user = user.orElse(null);
            return this;
        }

        public Builder delegate(UserInfo delegate) {
            instance.delegate = delegate;
            return this;
        }

        public Builder delegate(Optional<? extends UserInfo> delegate) {
            instance.delegate = delegate.orElse(null);
            return this;
        }

        public Builder page(Integer page) {
            instance.page = page;
            return this;
        }

        public Builder page(Optional<? extends Integer> page) {
            instance.page = page.orElse(null);
            return this;
        }

        public AnnotationCommentInfo build() {
            // The copy is shallow: the built value shares the same Timestamp and UserInfo objects
            // with the builder.
            return instance.copy();
        }
    }

    private AnnotationCommentInfo copy() {
        AnnotationCommentInfo copy = new AnnotationCommentInfo();
        copy.id = id;
        copy.text = text;
        copy.modificationDate = modificationDate;
        copy.user = user;
        copy.delegate = delegate;
        copy.page = page;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AnnotationCommentInfo other)) return false;
        // Null fields compare equal through Objects.equals, so two comments with the same id and
        // no text are equal.
        return Objects.equals(id, other.id)
                && Objects.equals(text, other.text)
                && Objects.equals(modificationDate, other.modificationDate)
                && Objects.equals(user, other.user)
                && Objects.equals(delegate, other.delegate)
                && Objects.equals(page, other.page);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, text, modificationDate, user, delegate, page);
    }

    @Override
    public String toString() {
        // For example, a comment with only id "c1" prints as AnnotationCommentInfo{"id":"c1"}, as
        // the default Gson writer leaves out null fields.
        return "AnnotationCommentInfo" + toJSON();
    }
}
