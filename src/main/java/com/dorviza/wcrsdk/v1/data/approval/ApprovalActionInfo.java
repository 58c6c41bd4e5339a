/*
 * Holds one recorded approval action as ten nullable fields, each read through an accessor that
 * wraps it in an Optional. Instances come from Builder, which fills a private working instance
 * field by field. Its build() hands out a fresh copy, so the builder can keep changing or build
 * again without touching objects it already returned. equals and hashCode cover all ten fields,
 * and toString puts the class name in front of the toJSON() text that SDKData supplies.
 */
package com.dorviza.wcrsdk.v1.data.approval;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.data.Timestamp;
import com.dorviza.wcrsdk.v1.data.UserInfo;
import java.util.Objects;
import java.util.Optional;

public class ApprovalActionInfo implements SDKData {

    /**
     * Any of these fields may stay null. The accessors turn null into Optional.empty() and never
     * return the raw null.
     */
    private Reference user;
    private UserInfo actualUser;
    private UserInfo delegate;
    private Reference role;
    private Reference group;
    private Integer copiedFromVersion;
    private Reference status;
    private Timestamp date;
    private String comment;
    private String reasonsForRejection;

    /**
     * Protected, so code outside the package and its subclasses must go through builder(). The
     * builder uses this constructor both for its working instance and for each copy.
     */
    protected ApprovalActionInfo() {
    }

    public Optional<Reference> user() {
        return Optional.ofNullable(user);
    }

    public Optional<UserInfo> actualUser() {
        return Optional.ofNullable(actualUser);
    }

    public Optional<UserInfo> delegate() {
        return Optional.ofNullable(delegate);
    }

    public Optional<Reference> role() {
        return Optional.ofNullable(role);
    }

    public Optional<Reference> group() {
        return Optional.ofNullable(group);
    }

    public Optional<Integer> copiedFromVersion() {
        return Optional.ofNullable(copiedFromVersion);
    }

    public Optional<Reference> status() {
        return Optional.ofNullable(status);
    }

    public Optional<Timestamp> date() {
        return Optional.ofNullable(date);
    }

    public Optional<String> comment() {
        return Optional.ofNullable(comment);
    }

    public Optional<String> reasonsForRejection() {
        return Optional.ofNullable(reasonsForRejection);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The single working instance that every setter writes into. It never leaves the builder,
         * because build() returns copies of it.
         */
        private final ApprovalActionInfo instance = new ApprovalActionInfo();

        public Builder user(Reference user) {
            instance.user = user;
            return this;
        }

        /**
         * An empty Optional sets the field back to null, so this overload can also clear a value
         * set earlier. Passing a null Optional reference throws NullPointerException from orElse.
         * Every Optional overload below behaves the same way.
         */
        public Builder user(Optional<? extends Reference> user) {
            instance.user = user.orElse(null);
            return this;
        }

        public Builder actualUser(UserInfo actualUser) {
            instance.actualUser = actualUser;
            return this;
        }

        public Builder actualUser(Optional<? extends UserInfo> actualUser) {
            instance.actualUser = actualUser.orElse(null);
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

        public Builder role(Reference role) {
            instance.role = role;
            return this;
        }

        public Builder role(Optional<? extends Reference> role) {
            instance.role = role.orElse(null);
            return this;
        }

        public Builder group(Reference group) {
            instance.group = group;
            return this;
        }

        public Builder group(Optional<? extends Reference> group) {
            instance.group = group.orElse(null);
            return this;
        }

        public Builder copiedFromVersion(Integer copiedFromVersion) {
            instance.copiedFromVersion = copiedFromVersion;
            return this;
        }

        public Builder copiedFromVersion(Optional<? extends Integer> copiedFromVersion) {
            instance.copiedFromVersion = copiedFromVersion.orElse(null);
            return this;
        }

        public Builder status(Reference status) {
            instance.status = status;
            return this;
        }

        public Builder status(Optional<? extends Reference> status) {
            instance.status = status.orElse(null);
            return this;
        }

        public Builder date(Timestamp date) {
            instance.date = date;
            return this;
        }

        public Builder date(Optional<? extends Timestamp> date) {
            instance.date = date.orElse(null);
            return this;
        }

        public Builder comment(String comment) {
            instance.comment = comment;
            return this;
        }

        public Builder comment(Optional<? extends String> comment) {
            instance.comment = comment.orElse(null);
            return this;
        }

        public Builder reasonsForRejection(String reasonsForRejection) {
            instance.reasonsForRejection = reasonsForRejection;
            return this;
        }

        public Builder reasonsForRejection(Optional<? extends String> reasonsForRejection) {
            instance.reasonsForRejection = reasonsForRejection.orElse(null);
            return this;
        }

        /**
         * Returns a copy, so calling build() twice gives two distinct objects that are equal, and
         * setter calls made afterwards reach neither of them.
         */
        public ApprovalActionInfo build() {
            return instance.copy();
        }
    }

    /**
     * A shallow, field-by-field copy. The Reference, UserInfo and Timestamp objects are shared
     * between the builder's instance and the result, not duplicated.
     */
    private ApprovalActionInfo copy() {
        ApprovalActionInfo copy = new ApprovalActionInfo();
        copy.user = user;
        copy.actualUser = actualUser;
        copy.delegate = delegate;
        copy.role = role;
        copy.group = group;
        copy.copiedFromVersion = copiedFromVersion;
        copy.status = status;
        copy.date = date;
        copy.comment = comment;
        copy.reasonsForRejection = reasonsForRejection;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern instanceof rejects null. It also accepts subclass instances, which the
        // protected constructor allows.
        if (!(o instanceof ApprovalActionInfo other)) return false;
        return Objects.equals(user, other.user)
                && Objects.equals(actualUser, other.actualUser)
                && Objects.equals(delegate, other.delegate)
                && Objects.equals(role, other.role)
                && Objects.equals(group, other.group)
                && Objects.equals(copiedFromVersion, other.copiedFromVersion)
                && Objects.equals(status, other.status)
                && Objects.equals(date, other.date)
                && Objects.equals(comment, other.comment)
                && Objects.equals(reasonsForRejection, other.reasonsForRejection);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the ten fields that equals compares, so equal objects always get equal
        // hash codes.
        return Objects.hash(user, actualUser, delegate, role, group, copiedFromVersion, status, date, comment, reasonsForRejection);
    }

    @Override
    public String toString() {
        // Everything after the class name comes from SDKData's toJSON(), so the result always
        // starts with "ApprovalActionInfo".
        return "ApprovalActionInfo" + toJSON();
    }
}
