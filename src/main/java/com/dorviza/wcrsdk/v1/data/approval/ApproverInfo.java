/*
 * Describes one approver by an optional type string and an optional user, role and group, each
 * read as an Optional. Builder fills a working instance and build() returns a shallow copy of it,
 * so the builder can be reused without altering earlier results. Equality and hashing use all four
 * fields.
 */
package com.dorviza.wcrsdk.v1.data.approval;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.GroupInfo;
import com.dorviza.wcrsdk.v1.data.RoleInfo;
import com.dorviza.wcrsdk.v1.data.UserInfo;
import java.util.Objects;
import java.util.Optional;

public class ApproverInfo implements SDKData {

    private String type;
    private UserInfo user;
    private RoleInfo role;
    private GroupInfo group;

    /**
     * Outside the package and its subclasses, instances come only from builder().
     */
    protected ApproverInfo() {
    }

    public Optional<String> type() {
        return Optional.ofNullable(type);
    }

    public Optional<UserInfo> user() {
        return Optional.ofNullable(user);
    }

    public Optional<RoleInfo> role() {
        return Optional.ofNullable(role);
    }

    public Optional<GroupInfo> group() {
        return Optional.ofNullable(group);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ApproverInfo instance = new ApproverInfo();

        public Builder type(String type) {
            instance.type = type;
            return this;
        }

        /**
         * Optional.empty() resets type to null. A null Optional argument throws
         * NullPointerException from orElse. The user, role and group overloads behave the same
         * way.
         */
        public Builder type(Optional<? extends String> type) {
            instance.type = type.orElse(null);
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

        public Builder role(RoleInfo role) {
            instance.role = role;
            return this;
        }

        public Builder role(Optional<? extends RoleInfo> role) {
            instance.role = role.orElse(null);
            return this;
        }

        public Builder group(GroupInfo group) {
            instance.group = group;
            return this;
        }

        public Builder group(Optional<? extends GroupInfo> group) {
            instance.group = group.orElse(null);
            return this;
        }

        public ApproverInfo build() {
            return instance.copy();
        }
    }

    /**
     * A shallow copy: the UserInfo, RoleInfo and GroupInfo objects are shared with the builder's
     * instance.
     */
    private ApproverInfo copy() {
        ApproverInfo copy = new ApproverInfo();
        copy.type = type;
        copy.user = user;
        copy.role = role;
        copy.group = group;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApproverInfo other)) return false;
        // Two approvers with all four fields null compare equal, since Objects.equals treats two
        // nulls as equal.
        return Objects.equals(type, other.type)
                && Objects.equals(user, other.user)
                && Objects.equals(role, other.role)
                && Objects.equals(group, other.group);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, user, role, group);
    }

    @Override
    public String toString() {
        return "ApproverInfo" + toJSON();
    }
}
